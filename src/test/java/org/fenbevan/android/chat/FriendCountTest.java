/*
 * Checks both sides of the friend-count exchange. An incoming "Show_Frind" chat must be answered
 * with the roster size. The profile page must send "Show_Frind" and then show the count it
 * receives in a "Frind_Number" reply.
 */
package org.fenbevan.android.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import org.fenbevan.android.MemberAdapter.profail.PageProfailShow;
import org.junit.Test;
import org.robolectric.Robolectric;

import other.melody.ejabberd.packet.Message;

public class FriendCountTest extends ChatTestBase {
    @Test
    public void showFrindIsAnsweredWithRosterCount() throws Exception {
        connection.getRoster().addEntry("a@syriatalk.org");
        connection.getRoster().addEntry("b@syriatalk.org");
        // With two roster entries, the reply must be "Frind_Number2". It goes back to the full
        // sender jid, including the resource, with the own account as its subject.
        connection.receive(message(FRIEND + "/phone", Message.Type.chat, "Show_Frind", "91"));

        // poll waits up to five seconds for the answer to appear on the connection's sent queue.
        Message answer = (Message) connection.sent.poll(5, TimeUnit.SECONDS);
        assertEquals(FRIEND + "/phone", answer.getTo());
        assertEquals(Message.Type.chat, answer.getType());
        assertEquals("Frind_Number2", answer.getBody());
        assertEquals(ACCOUNT, answer.getSubject());
    }

    @Test
    public void profilePageAsksAndShowsFriendCount() throws Exception {
        // setup runs onCreate, which starts the animation, disables the button and sends the
        // request from its own thread.
        Robolectric.buildActivity(PageProfailShow.class, new Intent().putExtra("jid", FRIEND)).setup();
        assertTrue(PageProfailShow.loadingAnimation.isRunning());
        assertFalse(PageProfailShow.showFriendsButton.isEnabled());
        // The request is expected on the sent queue and goes to the bare jid taken from the extra.
        Message ask = (Message) connection.sent.poll(5, TimeUnit.SECONDS);
        assertEquals(FRIEND, ask.getTo());
        assertEquals("Show_Frind", ask.getBody());

        Message answer = message(FRIEND + "/phone", Message.Type.chat, "Frind_Number7", "92");
        // The subject carries the answering account, which is expected to end up in friendAccount.
        answer.setSubject(FRIEND);
        connection.receive(answer);
        // At 899 ms the button must still be disabled. One more millisecond reaches 900 ms, when
        // the UI update is expected to have run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(899));
        assertFalse(PageProfailShow.showFriendsButton.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));

        // "Frind_Number7" gives "7" as the shown count.
        assertEquals("7", PageProfailShow.friendCountView.getText().toString());
        assertEquals(FRIEND, PageProfailShow.friendAccount);
        assertTrue(PageProfailShow.showFriendsButton.isEnabled());
        assertFalse(PageProfailShow.loadingAnimation.isRunning());
        // After the count is shown, all four compound drawables of the count view are expected to
        // be cleared.
        assertArrayEquals(new Object[4], PageProfailShow.friendCountView.getCompoundDrawables());
    }
}
