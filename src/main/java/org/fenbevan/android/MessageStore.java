/*
 * Keeps every chat message in one static list shared by all threads. add appends a message, and
 * updateStatus changes the status of matching entries in place.
 */
package org.fenbevan.android;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.fenbevan.android.Chats.ChatMessage;

public class MessageStore {
    /**
     * Copy-on-write, so the loop in updateStatus reads a snapshot while other threads add
     * messages.
     */
    public static final List<ChatMessage> items = new CopyOnWriteArrayList<>();

    public static void add(ChatMessage message) {
        items.add(message);
    }

    /** Sets the status of jid's message packetId. */
    public static void updateStatus(String jid, String packetId, ChatMessage.Status status) {
        // Updates every entry that matches, not only the first, so duplicate ids for one jid all
        // change.
        for (ChatMessage message : items) {
            if (message.contact.jid.equals(jid) && message.id.equals(packetId)) {
                message.status = status;
            }
        }
    }
}
