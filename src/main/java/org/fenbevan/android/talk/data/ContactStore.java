/*
 * Maps each jid to one shared Contact object, so every message from that jid refers to the same
 * instance. add replaces any contact already stored under the jid.
 */
package org.fenbevan.android.talk.data;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.fenbevan.android.model.Contact;

public class ContactStore {
    public static final Map<String, Contact> items = new ConcurrentHashMap<>();

    /** null when unknown */
    public static Contact get(String jid) {
        return items.get(jid);
    }

    public static void add(Contact contact) {
        // The key is contact.jid at the time of adding. A null jid throws, because
        // ConcurrentHashMap rejects null keys.
        items.put(contact.jid, contact);
    }
}
