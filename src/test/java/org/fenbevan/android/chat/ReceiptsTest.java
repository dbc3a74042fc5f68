/*
 * Covers stanzas that carry no ordinary chat text: receipt requests, delivery receipts, read
 * markers, chat states and errors. Before each test, a sent message with id "52" to FRIEND is
 * stored, so that receipts and markers have something to update. Two helpers use reflection to
 * read private fields and check that a read marker plays a sound.
 */
package org.fenbevan.android.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.fenbevan.R;
import org.fenbevan.android.Chats.ChatMessage;
import org.fenbevan.android.Chats.DateHelper;
import org.fenbevan.android.MessageStore;
import org.fenbevan.android.model.Contact;
import org.junit.Before;
import org.junit.Test;

import other.melody.ejabberd.packet.Message;
import other.melody.ejabberd.packet.Packet;
import other.melody.ejabberd.packet.PacketExtension;
import other.melody.xmpp.ChatState;
import other.melody.xmpp.muc.MultiUserChat;
import other.melody.xmpp.packet.ReceiptExtension;

public class ReceiptsTest extends ChatTestBase {
    private ChatMessage sent;

    /** A message this app sent, stored as the chat screen does. */
    @Before
    public void storeSentMessage() {
        Contact friend = new Contact();
        friend.jid = FRIEND;
        // Stored under the bare jid, while receipts arrive from FRIEND/phone; the update must
        // still reach this message.
        sent = new ChatMessage("52", DateHelper.now(), friend, "hi", true, "msg", ChatMessage.Status.none,
                true, false, null, null, null, 0);
        MessageStore.add(sent);
    }

    @Test
    public void receiptRequestIsAnsweredWithReceived() throws Exception {
        Message request = message(FRIEND + "/phone", Message.Type.chat, null, "51");
        // A request with no body. The answer must go to the bare jid and reuse id "51", built as
        // sendReceipt builds it.
        request.addExtension(new ReceiptExtension("request", "51"));
        connection.receive(request);

        Message answer = (Message) connection.sent.poll(5, TimeUnit.SECONDS);
        assertEquals(FRIEND, answer.getTo());
        assertEquals("51", answer.getPacketID());
        assertEquals("<received xmlns=\"urn:xmpp:receipts\" id=\"51\"/>", answer.getExtension("urn:xmpp:receipts").toXML());
    }

    @Test
    public void receiptReceivedMarksMessageDelivered() {
        Message receipt = message(FRIEND + "/phone", Message.Type.chat, null, "52");
        receipt.addExtension(new ReceiptExtension("received", "52"));
        // The receipt for "52" is expected to turn the stored message stlam without adding an
        // entry of its own.
        connection.receive(receipt);

        assertEquals(ChatMessage.Status.stlam, sent.status);
        assertEquals(1, MessageStore.items.size());
    }

    @Test
    public void readMarkerMarksMessageReadAndPlaysSound() throws Exception {
        Message marker = message(FRIEND + "/phone", Message.Type.chat, null, "52");
        // A "reding" element for "52" is expected to set the message to red and to play sound_out.
        marker.addExtension(new PacketExtension.Plain("reding", "reding"));
        connection.receive(marker);

        assertEquals(ChatMessage.Status.red, sent.status);
        // The first listener on the connection is the MessageListener that onStartCommand
        // registered.
        Object listener = ((List<?>) field(connection, "listeners")).get(0);
        // The sound plays asynchronously, so the test checks up to 100 times at 50 ms intervals,
        // five seconds in all.
        for (int i = 0; i < 100 && !played(listener); i++) {
            Thread.sleep(50);
        }
        assertTrue(played(listener));
    }

    private static boolean played(Object listener) throws Exception {
        SoundPool pool = (SoundPool) field(listener, "soundPool");
        // Returns false until the listener has created its SoundPool.
        return pool != null && shadowOf(pool).wasResourcePlayed(R.raw.sound_out);
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the object's own class, not at its superclasses.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void chatStateGoesToRosterAndEventOutsideRooms() {
        service.getRooms(ACCOUNT).put(ROOM, new MultiUserChat("zed"));
        Message typing = message(FRIEND + "/phone", Message.Type.chat, null, "53");
        // A composing state from a private sender is expected to reach the roster under the bare
        // jid and to raise event 5 with "state" and "jid".
        typing.addExtension(new PacketExtension.Plain("composing", "http://jabber.org/protocol/chatstates"));
        connection.receive(typing);

        assertEquals(ChatState.composing, connection.getRoster().getChatState(FRIEND));
        assertEquals("composing", events.get(5).getString("state"));
        assertEquals(FRIEND, events.get(5).getString("jid"));
        // Cleared so the room case below can show that it raises no event 5.
        events.clear();
        // An unrecognised chat-state element does not stop the body from being stored as the
        // second entry.
        Message unknown = message(FRIEND + "/phone", Message.Type.chat, "still here", "57");
        unknown.addExtension(new PacketExtension.Plain("typing", "http://jabber.org/protocol/chatstates"));
        connection.receive(unknown);
        assertEquals("still here", MessageStore.items.get(1).body);
        // In a joined room, the chat state is neither recorded for the room nor dispatched.
        Message inRoom = message(ROOM + "/sam", Message.Type.groupchat, null, "54");
        inRoom.addExtension(new PacketExtension.Plain("paused", "http://jabber.org/protocol/chatstates"));
        connection.receive(inRoom);
        assertNull(connection.getRoster().getChatState(ROOM));
        assertFalse(events.containsKey(5));
    }

    @Test
    public void errorsAreDispatched() {
        // The text of an error stanza is expected as "msg" in event 64.
        Message error = message(FRIEND, Message.Type.error, null, "55");
        error.setError(new Packet.Error("not allowed"));
        connection.receive(error);
        assertEquals("not allowed", events.get(64).getString("msg"));

        // A chat whose body is exactly this fixed text also becomes event 64, with a longer fixed
        // message.
        connection.receive(message(FRIEND, Message.Type.chat, "الخاص مغلق", "56"));
        assertEquals("الخاص مغلق لدى هذا الشخص", events.get(64).getString("msg"));
    }
}
