/*
 * Runs the program once under Robolectric. It starts MelodyService for one account and feeds a
 * single chat message into that account's connection as the server would. It then prints each
 * stored message and each posted notification.
 */
package org.fenbevan.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.fenbevan.android.Chats.ChatMessage;
import org.fenbevan.android.nawrs.MelodyService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import other.melody.ejabberd.packet.Message;

/** The start (README): does what Android and the server do, then prints what the program made of it. */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void start() {
        MelodyService service = Robolectric.buildService(MelodyService.class,
                new Intent().putExtra("account", "me@syriatalk.org")).create().startCommand(0, 1).get();
        Message message = new Message("me@syriatalk.org", Message.Type.chat);
        message.setFrom("friend@syriatalk.org/phone");
        message.setPacketID("1");
        message.setBody("Hello from a friend");
        // receive passes the stanza to the packet listener registered in onStartCommand, as if it
        // had arrived from the server.
        service.getConnection("me@syriatalk.org").receive(message);

        for (ChatMessage stored : MessageStore.items) {
            System.out.println("stored: from " + stored.contact.jid + " (" + stored.type + ", " + stored.status + "): " + stored.body);
        }
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // The shadow NotificationManager records the notifications posted through it, so their
        // title and text can be read back from their extras.
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            System.out.println("notification: " + notification.extras.getString(Notification.EXTRA_TITLE)
                    + ": " + notification.extras.getString(Notification.EXTRA_TEXT));
        }
    }
}
