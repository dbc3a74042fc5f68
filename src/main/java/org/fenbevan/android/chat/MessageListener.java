/*
 * Handles incoming XMPP message packets for one account. processPacket turns error texts into
 * MSG_ERROR events, chat-state extensions into roster updates and events, and receipts and read
 * markers into status changes in MessageStore. It then sends group-chat bodies to
 * handleGroupChatMessage, room subjects to handleRoomSubject and one-to-one bodies to
 * handleChatMessage. Those handlers add a Contact to ContactStore on first sight, store a
 * ChatMessage and call Notifier. Room subjects, room nicks and the funds and tmez texts live in
 * public static fields, so every instance sees the same values, and playSound runs its sound work
 * in order on its own DispatchQueue.
 */
package org.fenbevan.android.chat;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Hashtable;

import org.fenbevan.R;
import org.fenbevan.android.Chats.ChatMessage;
import org.fenbevan.android.Chats.DateHelper;
import org.fenbevan.android.MessageStore;
import org.fenbevan.android.Notifier;
import org.fenbevan.android.model.Contact;
import org.fenbevan.android.nawrs.MelodyService;
import org.fenbevan.android.nawrs.service;
import org.fenbevan.android.talk.DispatchQueue;
import org.fenbevan.android.talk.data.BlockList;
import org.fenbevan.android.talk.data.ContactStore;
import org.fenbevan.android.talk.data.EventDispatcher;
import org.fenbevan.android.talk.data.IgnoreList;

import other.melody.ejabberd.PacketListener;
import other.melody.ejabberd.XMPPConnection;
import other.melody.ejabberd.packet.Message;
import other.melody.ejabberd.packet.Packet;
import other.melody.ejabberd.packet.PacketExtension;
import other.melody.ejabberd.util.StringUtils;
import other.melody.xmpp.ChatState;
import other.melody.xmpp.packet.ReceiptExtension;

public class MessageListener
        implements PacketListener {
    /**
     * Maps a room's bare JID to its latest subject text, which handleRoomSubject stores with a
     * header line in front.
     */
    public static Hashtable<String, String> roomSubjects;
    /**
     * Maps a room's bare JID to a nick taken from a marker-thread message; only the first nick
     * seen for a room is stored.
     */
    public static Hashtable<String, String> roomNicks;
    /**
     * Text of the server's funds message with the phrase "your funds" removed; it is "0" until
     * such a message arrives.
     */
    public static String funds = "0";
    /**
     * Text of the server's tmez message with "tmez" removed; it is empty until one arrives.
     */
    public static String tmezText = "";
    protected AudioManager audioManager;
    /**
     * Queue that runs playSound's work, so loading and playing sounds happen off the packet
     * thread, one after another.
     */
    private DispatchQueue notificationQueue;
    private Context context;
    private XMPPConnection connection;
    private String account;
    private SharedPreferences preferences;

    /**
     * Created on the first playSound call, then reused for later calls.
     */
    private SoundPool soundPool;
    /**
     * Set before the first load, so the sound is loaded at most once.
     */
    private boolean soundLoaded;
    /**
     * Zero until SoundPool.load returns an id; playSound plays directly only when it is non-zero.
     */
    private int soundId;
    /**
     * Time of the last accepted play; calls within 100 ms of it are dropped.
     */
    private long lastSoundTime;

    private MelodyService melodyService;

    /**
     * Keeps the connection and account name for later replies and lookups, and gets the default
     * preferences, the MelodyService singleton and the audio manager.
     */
    public MessageListener(Context context, XMPPConnection connection, String accountName) {
        this.notificationQueue = new DispatchQueue("notificationsQueue");

        this.context = context;
        this.connection = connection;
        this.account = accountName;
        this.preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
        this.melodyService = MelodyService.getInstance();
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

    }

    static {
        roomSubjects = new Hashtable<>();
        roomNicks = new Hashtable<>();
    }

    @Override
    public void processPacket(Packet packet) {
        // Any packet that is not a Message would throw ClassCastException here.
        Message message = (Message) packet;
        Log.e("MessageListener", message.toXML());
        String participantJID = message.getFrom();
        String packetId = message.getPacketID();
        // Lower-cased bare address used as the key for chat states, receipts and read markers,
        // e.g. "Bob@host/phone" becomes "bob@host".
        String contactJID = StringUtils.parseBareAddress(participantJID).toLowerCase();
        String type = message.getType().name();
        String messageBody = message.getBody();
        // A missing or empty ID is replaced by the current time, and then every non-digit is
        // removed, e.g. "ab-12-c3" becomes "123". An ID with no digits ends up as an empty string.
        packetId = packetId == null || packetId.isEmpty() ? System.currentTimeMillis() + "" : packetId;
        packetId = packetId.replaceAll("\\D+", "");
        // Error messages longer than one character are reported as a MSG_ERROR event, but
        // processing of the packet goes on below.
        if (type.equals("error") && message.getError().getMessage() != null && message.getError().getMessage().length() > 1) {
            Bundle bundle = new Bundle();
            bundle.putString("msg", message.getError().getMessage());
            EventDispatcher.dispatch(64, "MSG_ERROR", bundle, null);

        }
        // A body containing this fixed text produces a MSG_ERROR event with a fixed message, and
        // nothing else is done with the packet.
        if (messageBody != null && messageBody.contains("الخاص مغلق")) {
            Log.e("MessageListener", message.toXML());
            Bundle bundle = new Bundle();
            bundle.putString("msg", "الخاص مغلق لدى هذا الشخص");
            EventDispatcher.dispatch(64, "MSG_ERROR", bundle, null);
        } else {
            // Looked up here but handled only after receipts, so a receipt in the same packet is
            // processed first.
            PacketExtension readMarker = message.getExtension("reding");
            PacketExtension chatStateExtension = message.getExtension("http://jabber.org/protocol/chatstates");
            // Chat states are applied only to non-error messages whose sender is not one of this
            // account's joined rooms.
            if (!(chatStateExtension == null || type.equals("error"))
                    && !this.melodyService.getRooms(this.account).containsKey(contactJID)) {
                ChatState state = null;
                try {
                    // The element name must exactly match a ChatState constant. An unknown name
                    // throws, the exception is swallowed, state stays null and no event is sent.
                    state = ChatState.valueOf(chatStateExtension.getElementName());
                    this.melodyService.getRoster(this.account).setChatState(contactJID, state);
                } catch (Exception e) {
                }
                if (state != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("state", state.name());
                    bundle.putString("jid", contactJID);
                    EventDispatcher.dispatch(5, "shatstat", bundle, null);
                }
            }

            ReceiptExtension receiptExtension = (ReceiptExtension) message.getExtension("urn:xmpp:receipts");
            if (!(receiptExtension == null || type.equals("error"))) {
                // For a conference sender with a resource, the full JID is used, so status updates
                // and receipts target the occupant rather than the room.
                if (participantJID.contains("conference") && StringUtils.parseResource(participantJID) != "") {
                    contactJID = participantJID;
                }
                String elementName = receiptExtension.getElementName();
                // A receipt request is answered with the digits-only ID, and the body is still
                // processed. A "received" receipt marks the stored message as stlam and ends
                // processing.
                if (elementName.equals("request")) {
                    this.melodyService.sendReceipt(this.connection, contactJID, packetId);
                } else if (elementName.equals("received")) {
                    MessageStore.updateStatus(contactJID, packetId, ChatMessage.Status.stlam);
                    return;
                }
            }
            // A read marker takes precedence over any body: it plays the sound, marks the message
            // as red and stops.
            if (readMarker != null) {
                playSound();
                MessageStore.updateStatus(contactJID, packetId, ChatMessage.Status.red);
                return;
            } else if (type.equals("groupchat")) {
                // Group messages with a body and no subject go to the message handler; a non-empty
                // subject is recorded as the room subject instead.
                if (messageBody != null && messageBody.length() > 0 && message.getSubject() == null) {
                    handleGroupChatMessage(message);
                } else if (message.getSubject() != null && message.getSubject().length() > 0) {
                    handleRoomSubject(message);
                }
            } else if ((type.equals("chat") || type.equals("normal") || type.equals("headline")) && message.getBody() != null && message.getBody().length() > 0) {
                // A friend-count reply is not stored; it is passed to the main looper so
                // PreviewDelayRunnable can update the profile screen.
                if (message.getBody().contains("Frind_Number")) {
                    new Handler(Looper.getMainLooper()).post(new PreviewDelayRunnable(MessageListener.this, message));
                    return;
                } else if (message.getBody().contains("Show_Frind")) {
                    int count = this.melodyService.getRoster(MelodyService.mainAccount).getEntryCount();
                    final Message reply = new Message(message.getFrom(), Message.Type.chat);
                    reply.setBody("Frind_Number" + count);
                    reply.setSubject(MelodyService.mainAccount);
                    reply.setPacketID(System.currentTimeMillis() + "");
                    new Thread() {
                        @Override
                        public void run() {
                            // The reply goes over the main account's connection, and only when
                            // that connection has a logged-in user; otherwise it is dropped.
                            XMPPConnection mainConnection = MessageListener.this.melodyService.getConnection(MelodyService.mainAccount);
                            if (mainConnection != null && mainConnection.getUser() != null) {
                                mainConnection.sendPacket(reply);
                            }
                        }
                    }.start();
                    return;
                } else {
                    handleChatMessage(message, type, packetId);
                }
            }
        }
    }

    /**
     * Stores a room message under the room's bare JID, unless it is a marker-thread event, an echo
     * of this account's own message or from an ignored nick. Messages that mention this account's
     * nick also get a Direct notification.
     */
    private void handleGroupChatMessage(Message message) {
        long packId;
        String from = message.getFrom();
        String messageBody = message.getBody();
        String thread = message.getThread();
        String packetId = message.getPacketID();
        Log.e("MessageListener", message.toXML());
        if (packetId == null || packetId.isEmpty()) {
            packetId = System.currentTimeMillis() + "";
        }

        try {
            // Keeps only the digits of the ID. If no digits are left, or the number does not fit
            // in a long, the current time is used instead, e.g. "m-17" becomes 17.
            packId = Long.parseLong(packetId.replaceAll("[\\D]", ""));
        } catch (NumberFormatException e) {
            packId = System.currentTimeMillis();
        }

        packetId = packId + "";
        // In a room JID the resource is the sender's nick and the bare address is the room.
        String sender = StringUtils.parseResource(from);
        String roomJid = StringUtils.parseBareAddress(from);
        // Threads longer than one character are checked against two marker names.
        if (!(thread == null || thread.length() <= 1)) {
            // The upload marker only dispatches an event carrying the nick and the room; the
            // message is not stored.
            if (thread.equals("is Upload Room")) {
                Bundle bundle = new Bundle();
                bundle.putString("nick", sender);
                bundle.putString("jid", roomJid);
                EventDispatcher.dispatch(465, "shatstat", bundle, null);
                return;
            }
            else if (thread.equals("التميز"))
            {
                // The body must contain the marker text followed by at least two colon-separated
                // parts. The second part, with spaces removed, is the nick: e.g. a text after the
                // marker of " a:b c" gives "bc".
                if (messageBody != null && messageBody.split("التميز:حساب").length > 1
                        && messageBody.split("التميز:حساب")[1].split(":").length > 1)
                {
                    String[] nickParts = messageBody.split("التميز:حساب")[1].split(":");
                    Bundle bundle = new Bundle();
                    bundle.putString("nick", nickParts[1].replaceAll(" ", ""));
                    bundle.putString("room", roomJid);
                    EventDispatcher.dispatch(8, "TMAYZ", bundle, null);
                    if (roomNicks.get(roomJid) == null) {
                        roomNicks.put(roomJid, nickParts[1].replaceAll(" ", ""));
                    }

                }
            }

        }

        // The default nick comes from a string resource; if this account has joined the room, its
        // room nickname is used instead.
        String ownNick = this.context.getResources().getString(R.string.Me);
        String typeMessage = "msg";
        // The file type is kept only if it mentions audio, video or img; anything else is stored
        // as "msg".
        if (!(message.getFileType() == null || !(message.getFileType().contains("audio") || message.getFileType().contains("video") || message.getFileType().contains("img")))) {
            typeMessage = message.getFileType();
        }
        if (this.melodyService.getRooms(this.account).containsKey(roomJid)) {
            ownNick = this.melodyService.getRooms(this.account).get(roomJid).getNickname();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (sender.equals("التميز")) {
                // The nick is the second space-separated word after the first colon, cut at the
                // first "8", e.g. "a:x nick8z" gives "nick".
                if (messageBody != null && messageBody.split(":").length > 1 && messageBody.split(":")[1].split(" ").length > 1) {
                    String[] nickParts = messageBody.split(":")[1].split(" ")[1].split("8");
                    Bundle bundle2 = new Bundle();
                    bundle2.putString("nick", nickParts[0]);
                    bundle2.putString("room", roomJid);
                    EventDispatcher.dispatch(8, "TMAYZ", bundle2, null);
                }
            }
        }
        // The room echoes this account's own messages back, so the stored copy is marked stlam and
        // not added again.
        if (ownNick.equals(sender)) {
            MessageStore.updateStatus(roomJid, packetId, ChatMessage.Status.stlam);
            return;
        }
        // Ignored nicks are matched on the resource part of the full room JID.
        if (!isInIgnoreList(from)) {
            if (ContactStore.get(roomJid) == null) {
                Contact contact = new Contact();
                contact.jid = roomJid;
                contact.type = Contact.Type.room;
                ContactStore.add(contact);
            }
            Contact fromContact = ContactStore.get(roomJid);
            MessageStore.add(
                    new ChatMessage(
                            packetId,
                            DateHelper.now(),
                            fromContact,
                            messageBody,
                            false, typeMessage, ChatMessage.Status.none, false, true, thread, sender, message.getFile(), 0));
            // Any body containing this account's nick, including the plain resource default,
            // triggers a Direct notification of the form "sender:body".
            if (messageBody.contains(ownNick)) {
                Notifier.show(this.account, from, Notifier.Kind.Direct, sender + ":" + messageBody, null, null, null, null, null);
            }

        }

    }

    /**
     * Handles one-to-one messages. Control texts from the server JID update static state or
     * trigger actions; other messages are filtered by the block list and preferences, then stored
     * and notified, either under the room occupant's full JID or under the contact's bare JID.
     */
    private void handleChatMessage(Message message, String packetType, String packetId) {
        String from = message.getFrom();
        String messageBody = message.getBody();
        String contactJid = StringUtils.parseBareAddress(from).toLowerCase();
        PacketExtension imgExtension = message.getExtension("img");
        PacketExtension vedExtension = message.getExtension("ved");
        PacketExtension fileExtension = message.getExtension("file");
        PacketExtension plyExtension = message.getExtension("ply");
        // True when the sender's bare JID is one of this account's joined rooms, meaning a private
        // message from a room occupant.
        boolean fromRoom = this.melodyService.getRooms(this.account).containsKey(contactJid);
        // Server messages longer than one character are checked in order: funds and tmez return
        // early, while vip, group audio and other messages fall through and are stored.
        if (contactJid.equals("syriatalk.org") && messageBody != null && messageBody.length() > 1) {
            if (messageBody.contains("your funds")) {
                funds = messageBody.replaceAll("your funds", "");
                service.refreshFunds();
                return;
            } else if (messageBody.contains("tmez")) {
                tmezText = messageBody.replaceAll("tmez", "");
                EventDispatcher.dispatch(77, "TMYZ", new Bundle(), null);
                return;
            } else if (messageBody.contains("vip")) {
                // Only a first word containing "vip" updates the VIP text and schedules a refresh;
                // otherwise the message is simply stored.
                if (messageBody.split(" ")[0].contains("vip")) {
                    MelodyService.vipText = messageBody.replaceAll("vip", "");
                    EventDispatcher.dispatch(31, "", new Bundle(), null);
                    this.melodyService.post(new Runnable() {
                        @Override
                        public void run() {
                            MelodyService.refreshVip();
                        }
                    });
                }
            } else if (messageBody.contains("مقطع صوتي جماعي")) {
                // The message thread holds the audio file name to download and play.
                new AudioDownloadTask(message.getThread()).execute(new String[0]);
            } else if (this.preferences.getBoolean("zngarmsg", false) && packetType.equals("normal")) {
                return;
            }
        }
        // A message is accepted if it comes from the exact server JID or a room occupant, or if
        // the contact is not blocked.
        if (from.equals("syriatalk.org") || fromRoom || !isInBlockList(contactJid)) {
            // Conference invitations are never stored as chat messages.
            if (message.getExtension("jabber:x:conference") != null) {
                return;
            }
            // With nutmsgz on, the sender gets an automatic fixed reply. The message is neither
            // stored nor counted as unread, and the reply is sent only when this connection has a
            // logged-in user.
            if (this.preferences.getBoolean("nutmsgz", false)) {
                final Message reply = new Message(contactJid, Message.Type.chat);
                reply.setBody("الدردشة الخاصة مغلقة حاليا\nمن الطرف الاخر");
                reply.setPacketID(System.currentTimeMillis() + "");
                reply.setSubject("تنبيه:");
                new Thread() {
                    @Override
                    public void run() {
                        if (MessageListener.this.connection != null && MessageListener.this.connection.getUser() != null) {
                            MessageListener.this.connection.sendPacket(reply);
                        }
                    }
                }.start();
                return;
            }
            // The unread count goes up only when this contact is not the currently open chat.
            if (!this.melodyService.getActiveChat().equals(contactJid)) {
                this.melodyService.addUnread(this.account, contactJid);
            }
            String typeMessage;
            // Occupants are stored under their full JID as chatroom contacts, separate from the
            // room's own contact.
            if (fromRoom) {
                if (isInIgnoreList(from)) {
                    return;
                }
                if (ContactStore.get(from) == null) {
                    Contact contact = new Contact();
                    contact.jid = from;
                    contact.type = Contact.Type.chatroom;
                    ContactStore.add(contact);
                }
                Contact fromContact = ContactStore.get(from);
                if (message.getFileType() != null) {
                    if (message.getFileType().contains("audio") || message.getFileType().contains("video") || message.getFileType().contains("img")) {
                        typeMessage = message.getFileType();
                    } else {
                        typeMessage = "msg";
                    }
                } else if (contactJid.equals("syriatalk.org") && messageBody.contains("~~")) {
                    typeMessage = "ad";
                } else {
                    typeMessage = "msg";
                }
                MessageStore.add(
                        new ChatMessage(
                                packetId,
                                DateHelper.now(),
                                fromContact,
                                messageBody,
                                false, typeMessage, ChatMessage.Status.none, false, false, null, null, message.getFile(), 0));
                // Notification keys on the occupant's full JID and passes the img, ved, file and
                // ply extensions along.
                Notifier.show(this.account, from, Notifier.Kind.Chat, messageBody, imgExtension, vedExtension, fileExtension, plyExtension, fromContact);
                return;
            }
            // Ordinary contacts are created on first message under their lower-cased bare JID,
            // with the default contact type.
            if (ContactStore.get(contactJid) == null) {
                Contact contact = new Contact();
                contact.jid = contactJid;
                ContactStore.add(contact);
            }
            Contact fromContact = ContactStore.get(contactJid);
            if (message.getFileType() != null) {
                if (message.getFileType().contains("audio") || message.getFileType().contains("video") || message.getFileType().contains("img")) {
                    typeMessage = message.getFileType();
                } else {
                    typeMessage = "msg";
                }
            } else if (contactJid.equals("syriatalk.org") && messageBody.contains("~~")) {
                typeMessage = "ad";
            } else {
                typeMessage = "msg";
            }
            MessageStore.add(
                    new ChatMessage(
                            packetId,
                            DateHelper.now(),
                            fromContact,
                            messageBody,
                            false, typeMessage, ChatMessage.Status.none, false, false, null, null, message.getFile(), 0));
            Notifier.show(this.account, contactJid, Notifier.Kind.Chat, messageBody, imgExtension, vedExtension, fileExtension, plyExtension, fromContact);
        }
    }

    /**
     * Downloads a group audio clip named by a message thread into the audio folder, then plays it
     * on the UI thread. It reports "error" on failure and null when the file already exists.
     */
    public class AudioDownloadTask extends AsyncTask<String, Integer, String> {

        private String fileName;

        public AudioDownloadTask(String fileName) {
            this.fileName = fileName;
        }

        @Override
        protected String doInBackground(String... strings) {
            int lengthOfFile;
            String fileUrl = "http://file.syriatalk.org/upload/uploadaudio/" + fileName;
            File audioFolder = new File(Storage.Paths.audio);
            if (!audioFolder.exists()) {
                audioFolder.mkdirs();
            }
            // The local copy's name has a "0" prefix, e.g. thread "a.mp3" is saved as "0a.mp3" in
            // the audio folder.
            String localName = "0" + fileName;
            String localPath = Storage.Paths.audio + localName;
            // Names that would resolve outside the audio folder, such as ones containing "../",
            // are rejected.
            if (!isInAudioFolder(localPath)) {
                return "error";
            }
            // An existing file is neither downloaded again nor played.
            if (new File(localPath).exists()) {
                return null;
            }
            try (InputStream input = new BufferedInputStream(new URL(fileUrl).openStream());
                 OutputStream output = new FileOutputStream(localPath)) {
                // A second connection supplies the content length for the progress value, e.g. 512
                // bytes read of 2048 gives 25.
                lengthOfFile = new URL(fileUrl).openConnection().getContentLength();
                byte data[] = new byte[1024];
                long total = 0;
                while (true) {
                    int count = input.read(data, 0, data.length);
                    if (count != -1) {
                        total += count;
                        int progress = (int) ((100 * total) / lengthOfFile);
                        publishProgress(progress);
                        output.write(data, 0, count);
                    } else {
                        return localPath;
                    }
                }
            } catch (Exception e) {
                // Any failure deletes the partial file, so a later attempt does not skip it as
                // already present.
                new File(localPath).delete();
                return "error";
            }

        }

        /**
         * True only when the candidate's canonical parent equals the canonical parent of
         * "<audio>0", meaning the file sits directly inside the audio folder.
         */
        private boolean isInAudioFolder(String path) {
            try {
                File base = new File(Storage.Paths.audio + "0").getCanonicalFile().getParentFile();
                File parent = new File(path).getCanonicalFile().getParentFile();
                return base != null && base.equals(parent);
            } catch (IOException e) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(String file) {
            super.onPostExecute(file);
            // nothing to play when the file already existed or the download failed
            if (file == null || file.equals("error")) {
                return;
            }
            File fileNameFile = new File(file);
            // The player releases itself when playback completes, or is released right away if
            // preparing fails.
            MediaPlayer mp = new MediaPlayer();
            try {
                mp.setDataSource(String.valueOf(fileNameFile));
                mp.prepare();
                mp.setOnCompletionListener(MediaPlayer::release);
                mp.start();
            } catch (IOException e) {
                e.printStackTrace();
                mp.release();
            }

        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Compares each ignore-list name with the JID's resource part, which is the nick for room
     * JIDs.
     */
    public static boolean isInIgnoreList(String jid) {
        for (int i = 0; i < IgnoreList.items.size(); i++) {
            if (IgnoreList.items.get(i).name.equals(StringUtils.parseResource(jid))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Room occupant JIDs are matched on their nick (the resource), and other JIDs on their local
     * part, e.g. "bob@host/x" is matched as "bob".
     */
    public static boolean isInBlockList(String jid) {
        for (int i = 0; i < BlockList.items.size(); i++) {
            if (jid.contains("@conference.syriatalk.org")) {
                if (BlockList.items.get(i).name.equals(StringUtils.parseResource(jid))) {
                    return true;
                }
            } else if (BlockList.items.get(i).name.equals(StringUtils.parseName(jid))) {
                return true;
            }
        }
        return false;
    }

    public void playSound() {
        try {
            // Nothing plays in silent mode; errors while reading the ringer mode are ignored and
            // playback goes ahead.
            if (this.audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
                return;
            }
        } catch (Exception e) {
        }
        this.notificationQueue.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Calls within 100 ms of the last accepted one are dropped, so bursts of read
                    // markers make a single sound.
                    if (Math.abs(System.currentTimeMillis() - MessageListener.this.lastSoundTime) > 100) {
                        MessageListener.this.lastSoundTime = System.currentTimeMillis();
                        if (MessageListener.this.soundPool == null) {
                            // Up to three streams on the system stream. The load listener plays a
                            // sample as soon as it loads successfully, so the first call is heard
                            // once loading finishes.
                            MessageListener.this.soundPool = new SoundPool(3, AudioManager.STREAM_SYSTEM, 0);
                            MessageListener.this.soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                                @Override
                                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                                    if (status == 0) {
                                        try {
                                            soundPool.play(sampleId, 1.0f, 1.0f, 1, 0, 1.0f);
                                        } catch (Exception e) {
                                        }
                                    }
                                }
                            });
                        }
                        // The sound resource is loaded once; on later calls, the stored id is
                        // played directly.
                        if (MessageListener.this.soundId == 0 && !MessageListener.this.soundLoaded) {
                            MessageListener.this.soundLoaded = true;
                            MessageListener.this.soundId = MessageListener.this.soundPool.load(MessageListener.this.melodyService, R.raw.sound_out, 1);
                        }
                        if (MessageListener.this.soundId != 0) {
                            MessageListener.this.soundPool.play(MessageListener.this.soundId, 1.0f, 1.0f, 1, 0, 1.0f);
                        }
                    }
                } catch (Exception e2) {
                }
            }
        });
    }

    /**
     * Records a room subject as a stored group message with a header line and updates
     * roomSubjects. A Direct notification follows when the text contains this account's nick.
     */
    private void handleRoomSubject(Message message) {
        long packId;
        String from = message.getFrom();
        String messageBody = "موضوع الغرفة\n" + message.getSubject();
        String packetId = message.getPacketID();
        if (packetId == null || packetId.isEmpty()) {
            packetId = System.currentTimeMillis() + "";
        }

        try {
            packId = Long.parseLong(packetId.replaceAll("[\\D]", ""));
        } catch (NumberFormatException e) {
            packId = System.currentTimeMillis();
        }
        packetId = packId + "";
        String roomJid = StringUtils.parseBareAddress(from);
        String threadId = message.getThread();
        String ownNick = this.context.getResources().getString(R.string.Me);

        // An existing entry is replaced only if it has at least two characters; a room without an
        // entry always gets one.
        if (roomSubjects.get(roomJid) != null) {
            if (roomSubjects.get(roomJid).length() >= 2) {
                roomSubjects.remove(roomJid);
                roomSubjects.put(roomJid, messageBody);
            }
        } else {
            roomSubjects.put(roomJid, messageBody);
        }

        if (this.melodyService.getRooms(this.account).containsKey(roomJid)) {
            ownNick = this.melodyService.getRooms(this.account).get(roomJid).getNickname();
        }
        if (ContactStore.get(roomJid) == null) {
            Contact contact = new Contact();
            contact.jid = roomJid;
            contact.type = Contact.Type.room;
            ContactStore.add(contact);
        }
        Contact fromContact = ContactStore.get(roomJid);
        MessageStore.add(
                new ChatMessage(
                        packetId,
                        DateHelper.now(),
                        fromContact,
                        messageBody,
                        false,
                        "msg", ChatMessage.Status.none, false, true, threadId, "", message.getFile(), 0));
        // The notification text is the subject with a leading colon, since there is no sender
        // nick.
        if (messageBody.contains(ownNick)) {
            Notifier.show(this.account, from, Notifier.Kind.Direct, ":" + messageBody, null, null, null, null, null);
        }
    }
}
