/*
 * An Android service that keeps one connection per account, keyed by the account string, plus a
 * map of joined rooms for each account. Each start command that brings a new account creates its
 * connection and room map and registers a MessageListener on it. The first account started becomes
 * mainAccount. Other code reaches the service through the static instance set in onCreate, so
 * getInstance returns null until the service is created. The service also holds per-chat unread
 * counts, the active chat's jid and a main-thread Handler for posting UI work, and it saves
 * vipText to preferences.
 */
package org.fenbevan.android.nawrs;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.util.Hashtable;
import java.util.Map;

import org.fenbevan.android.chat.MessageListener;

import other.melody.ejabberd.XMPPConnection;
import other.melody.ejabberd.Roster;
import other.melody.ejabberd.packet.Message;
import other.melody.xmpp.muc.MultiUserChat;
import other.melody.xmpp.packet.ReceiptExtension;

/** Keeps one connection per account; started with the account in the extra "account". */
public class MelodyService extends Service {
    public static String mainAccount;
    public static String vipText = "";
    private static MelodyService instance;

    /**
     * Hashtable is synchronized and rejects null keys and values.
     */
    private final Map<String, XMPPConnection> connections = new Hashtable<>();
    private final Map<String, Map<String, MultiUserChat>> rooms = new Hashtable<>();
    private final Map<String, Integer> unread = new Hashtable<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String activeChat = "";

    public static MelodyService getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart can deliver a null intent; in that case no account is added.
        String account = intent == null ? null : intent.getStringExtra("account");
        // An account already present is ignored, so a repeated start opens no second connection
        // and registers no second listener.
        if (account != null && !connections.containsKey(account)) {
            if (connections.isEmpty()) {
                mainAccount = account;
            }
            XMPPConnection connection = new XMPPConnection(account);
            // The room map exists before the listener is registered, so getRooms returns a map for
            // this account from the start.
            rooms.put(account, new Hashtable<>());
            connections.put(account, connection);
            connection.addPacketListener(new MessageListener(this, connection, account));
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public XMPPConnection getConnection(String account) {
        return connections.get(account);
    }

    public Roster getRoster(String account) {
        // Throws NullPointerException for an unknown account, whereas getConnection returns null.
        return connections.get(account).getRoster();
    }

    /** Room JID -> the joined room. */
    public Map<String, MultiUserChat> getRooms(String account) {
        return rooms.get(account);
    }

    /** Tells jid that its message packetId arrived. */
    public void sendReceipt(XMPPConnection connection, String jid, String packetId) {
        Message receipt = new Message(jid, Message.Type.chat);
        // The receipt reuses the acknowledged id, both as its own packet id and inside the
        // received element. For id "51", ReceiptsTest expects <received xmlns="urn:xmpp:receipts"
        // id="51"/>.
        receipt.setPacketID(packetId);
        receipt.addExtension(new ReceiptExtension("received", packetId));
        connection.sendPacket(receipt);
    }

    public void post(Runnable runnable) {
        // Runs the runnable later on the main thread, whichever thread calls this method.
        handler.post(runnable);
    }

    /** JID of the chat open on screen, "" when none. */
    public String getActiveChat() {
        return activeChat;
    }

    public void setActiveChat(String jid) {
        activeChat = jid;
    }

    public void addUnread(String account, String jid) {
        // The key is the account, a space, then the jid. merge starts the count at 1 and adds 1 on
        // each later call, so three calls give 3.
        unread.merge(account + " " + jid, 1, Integer::sum);
    }

    public int getUnread(String account, String jid) {
        // Returns 0 for a chat that has never been counted.
        return unread.getOrDefault(account + " " + jid, 0);
    }

    public static void refreshVip() {
        // apply writes the preference asynchronously. The method needs the service to be created,
        // because instance is the Context.
        PreferenceManager.getDefaultSharedPreferences(instance).edit().putString("vip", vipText).apply();
    }
}
