/*
 * Gives each chat test a clean start. The static stores are emptied and an event recorder is
 * registered before the service starts, and the recorder is removed after the test. Tests then
 * read their results from the stores, from the recorded events and from the posted notifications.
 */
package org.fenbevan.android.chat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.fenbevan.android.MessageStore;
import org.fenbevan.android.nawrs.MelodyService;
import org.fenbevan.android.talk.data.BlockList;
import org.fenbevan.android.talk.data.ContactStore;
import org.fenbevan.android.talk.data.EventDispatcher;
import org.fenbevan.android.talk.data.IgnoreList;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import other.melody.ejabberd.XMPPConnection;
import other.melody.ejabberd.packet.Message;

/** Starts MelodyService for ACCOUNT as Android would; stanzas go in through its connection as from the server. */
@RunWith(RobolectricTestRunner.class)
public abstract class ChatTestBase {
    static final String ACCOUNT = "me@syriatalk.org";
    static final String FRIEND = "friend@syriatalk.org";
    static final String ROOM = "lounge@conference.syriatalk.org";

    /**
     * Only the latest Bundle per event id is kept; a second event with the same id overwrites the
     * first.
     */
    final Map<Integer, Bundle> events = new ConcurrentHashMap<>();
    private final EventDispatcher.Listener recorder = (id, name, data, object) -> events.put(id, data);
    MelodyService service;
    XMPPConnection connection;

    @Before
    public void startService() {
        // These stores are static and outlive a single test, so each one is cleared before the
        // service can write to it.
        MessageStore.items.clear();
        ContactStore.items.clear();
        IgnoreList.items.clear();
        BlockList.items.clear();
        MessageListener.roomSubjects.clear();
        MessageListener.roomNicks.clear();
        // Registered before the service starts, so that events raised while handling the first
        // stanza are recorded.
        EventDispatcher.addListener(recorder);
        service = Robolectric.buildService(MelodyService.class, new Intent().putExtra("account", ACCOUNT))
                .create().startCommand(0, 1).get();
        connection = service.getConnection(ACCOUNT);
    }

    @After
    public void stopListening() {
        // Removed so that this instance's map does not keep receiving events from later tests.
        EventDispatcher.removeListener(recorder);
    }

    static Message message(String from, Message.Type type, String body, String id) {
        // Every stanza is addressed to ACCOUNT; only sender, type, body and id vary. A null body
        // is passed through, which tests use for stanzas that carry no text.
        Message message = new Message(ACCOUNT, type);
        message.setFrom(from);
        message.setBody(body);
        message.setPacketID(id);
        return message;
    }

    List<Notification> notifications() {
        return shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }
}
