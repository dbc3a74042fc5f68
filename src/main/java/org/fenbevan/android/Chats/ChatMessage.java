/*
 * Holds one chat message as a value object: every field is fixed at construction except status,
 * read and progress, which callers change in place. MessageStore keeps these objects in its shared
 * list, and its updateStatus method rewrites status on the stored instance.
 */
package org.fenbevan.android.Chats;

import java.util.Date;

import org.fenbevan.android.model.Contact;

public class ChatMessage {
    /** stlam: delivered, red: read */
    public enum Status { none, stlam, red }

    /**
     * Packet id. MessageStore.updateStatus matches on it together with contact.jid, so an incoming
     * receipt or read marker can find the message it refers to.
     */
    public final String id;
    public final Date date;
    public final Contact contact;
    public final String body;
    public final boolean outgoing;
    public final String type;
    /**
     * Volatile so that a status set on one thread, as updateStatus does, is seen by any thread
     * that reads the message afterwards.
     */
    public volatile Status status;
    public boolean read;
    public final boolean roomMessage;
    public final String threadId;
    public final String senderNick;
    public final String file;
    public int progress;

    /** type: "msg", "img", "audio", "video" or "ad" */
    public ChatMessage(String id, Date date, Contact contact, String body, boolean outgoing, String type, Status status,
                       boolean read, boolean roomMessage, String threadId, String senderNick, String file, int progress) {
        this.id = id;
        this.date = date;
        this.contact = contact;
        this.body = body;
        this.outgoing = outgoing;
        this.type = type;
        this.status = status;
        this.read = read;
        this.roomMessage = roomMessage;
        this.threadId = threadId;
        this.senderNick = senderNick;
        this.file = file;
        this.progress = progress;
    }
}
