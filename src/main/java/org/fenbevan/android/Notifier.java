/*
 * Posts one system notification per account-and-chat pair. It creates the "messages" channel on
 * first use and prefixes the text with a bracketed tag for each attachment extension given. The
 * notification id is hashed from account plus jid, so a newer notification for the same chat
 * replaces the older one. It needs MelodyService to be created, because the service instance is
 * the Context.
 */
package org.fenbevan.android;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import org.fenbevan.android.model.Contact;
import org.fenbevan.android.nawrs.MelodyService;

import other.melody.ejabberd.packet.PacketExtension;

public class Notifier {
    /** Direct: the own nick named in a room; Chat: a private message. */
    public enum Kind { Direct, Chat }

    private static final String CHANNEL = "messages";

    public static void show(String account, String jid, Kind kind, String text, PacketExtension img, PacketExtension ved,
                            PacketExtension file, PacketExtension ply, Contact contact) {
        MelodyService service = MelodyService.getInstance();
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel is created only when it is missing, so later calls reuse the same channel.
        if (manager.getNotificationChannel(CHANNEL) == null) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, "Messages", NotificationManager.IMPORTANCE_HIGH));
        }
        // Each tag is prepended, so the last non-null extension ends up first. With only an img
        // extension whose element name is "img", the text "look" becomes "[img] look", as
        // MessagesTest expects.
        for (PacketExtension attachment : new PacketExtension[]{img, ved, file, ply}) {
            if (attachment != null) {
                text = "[" + attachment.getElementName() + "] " + text;
            }
        }
        Notification notification = new Notification.Builder(service, CHANNEL)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(kind == Kind.Direct ? "@ " + jid : jid)
                .setContentText(text)
                .setSubText(account)
                .setCategory(Notification.CATEGORY_MESSAGE)
                .build();
        // Equal account and jid give an equal id, so the earlier notification for that chat is
        // replaced rather than stacked.
        manager.notify((account + jid).hashCode(), notification);
    }
}
