/*
 * Feeds private chats, private messages from room occupants, group chats and room subjects through
 * the connection. It then checks what MessageListener stores, how it types each contact, which
 * notifications it posts and how it counts unread messages. The tests also cover blocked users,
 * ignored nicks, invites, the closed-private-chat reply and the echo of the app's own room
 * message.
 */
package org.fenbevan.android.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.preference.PreferenceManager;

import java.util.concurrent.TimeUnit;

import org.fenbevan.android.Chats.ChatMessage;
import org.fenbevan.android.Chats.DateHelper;
import org.fenbevan.android.MessageStore;
import org.fenbevan.android.model.Contact;
import org.fenbevan.android.talk.data.BlockList;
import org.fenbevan.android.talk.data.ContactStore;
import org.fenbevan.android.talk.data.IgnoreList;
import org.junit.Test;

import other.melody.ejabberd.packet.Message;
import other.melody.ejabberd.packet.PacketExtension;
import other.melody.xmpp.muc.MultiUserChat;

public class MessagesTest extends ChatTestBase {
    @Test
    public void privateChatIsStoredNotifiedAndCountedUnread() {
        // The first chat arrives while no chat is open, so it counts as unread.
        connection.receive(message(FRIEND + "/phone", Message.Type.chat, "hello", "11"));
        // With FRIEND open on screen, the photo is expected to leave the unread count at 1, yet it
        // still notifies.
        service.setActiveChat(FRIEND);
        // A normal message with file type "img" and an img extension; it is expected to be stored
        // with type "img".
        Message photo = message(FRIEND + "/phone", Message.Type.normal, "look", "12");
        photo.setFileType("img");
        photo.addExtension(new PacketExtension.Plain("img", "img"));
        connection.receive(photo);

        ChatMessage first = MessageStore.items.get(0);
        assertEquals(FRIEND, first.contact.jid);
        // The message refers to the very Contact object that ContactStore keeps.
        assertSame(first.contact, ContactStore.get(FRIEND));
        assertEquals("hello", first.body);
        assertEquals("msg", first.type);
        assertEquals(ChatMessage.Status.none, first.status);
        assertEquals("img", MessageStore.items.get(1).type);
        assertEquals(1, service.getUnread(ACCOUNT, FRIEND));
        // Both messages share one notification id (account plus jid), so the photo's notification
        // replaces the "hello" one. Its text gets Notifier's "[img] " prefix.
        Notification notification = notifications().get(0);
        assertEquals(FRIEND, notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("[img] look", notification.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void privateChatDropsBlockedInvitesAndAnswersWhenClosed() throws Exception {
        // With a BlockList item named "spammer", the message from spammer@… is dropped, while the
        // message from spam@… is still stored.
        BlockList.items.add(new IgnoreList.Item("spammer"));
        connection.receive(message("spammer@syriatalk.org/pc", Message.Type.chat, "buy", "13"));
        connection.receive(message("spam@syriatalk.org/pc", Message.Type.chat, "hey", "16"));
        // A normal message carrying a jabber:x:conference extension is expected to be neither
        // stored nor notified.
        Message invite = message(FRIEND, Message.Type.normal, "join us", "14");
        invite.addExtension(new PacketExtension.Plain("x", "jabber:x:conference"));
        connection.receive(invite);
        // commit writes "nutmsgz" synchronously. With it set, the next private chat is expected to
        // get a fixed reply instead of being stored.
        PreferenceManager.getDefaultSharedPreferences(service).edit().putBoolean("nutmsgz", true).commit();
        connection.receive(message(FRIEND + "/phone", Message.Type.chat, "hi", "15"));

        Message reply = (Message) connection.sent.poll(5, TimeUnit.SECONDS);
        assertEquals(FRIEND, reply.getTo());
        assertTrue(reply.getBody().startsWith("الدردشة الخاصة مغلقة"));
        // Only the message from spam@… is stored. The blocked message, the invite and the chat
        // that arrived while private chat was closed add nothing.
        assertEquals(1, MessageStore.items.size());
        assertEquals("spam@syriatalk.org", MessageStore.items.get(0).contact.jid);
        assertEquals(1, notifications().size());
    }

    @Test
    public void privateMessageFromRoomOccupantIsStoredUnderNick() {
        // Putting ROOM in the joined-room map makes ROOM/nick senders count as occupants. The own
        // nick there is zed.
        service.getRooms(ACCOUNT).put(ROOM, new MultiUserChat("zed"));
        IgnoreList.items.add(new IgnoreList.Item("troll"));
        connection.receive(message(ROOM + "/sam", Message.Type.chat, "psst", "21"));
        // troll is on the IgnoreList, so this private message is expected to be dropped.
        connection.receive(message(ROOM + "/troll", Message.Type.chat, "boo", "22"));

        assertEquals(1, MessageStore.items.size());
        Contact contact = MessageStore.items.get(0).contact;
        // Stored under the full occupant jid, with contact type chatroom.
        assertEquals(ROOM + "/sam", contact.jid);
        assertEquals(Contact.Type.chatroom, contact.type);
        assertEquals(1, notifications().size());
    }

    @Test
    public void groupChatIsStoredMentionsNotifiedEchoDelivered() {
        // A joined room with own nick zed. The stored message count below counts on troll being
        // ignored.
        service.getRooms(ACCOUNT).put(ROOM, new MultiUserChat("zed"));
        IgnoreList.items.add(new IgnoreList.Item("troll"));
        Message plain = message(ROOM + "/sam", Message.Type.groupchat, "hello all", "31");
        plain.setThread("t1");
        connection.receive(plain);
        connection.receive(message(ROOM + "/sam", Message.Type.groupchat, "hi zed", "32"));
        connection.receive(message(ROOM + "/troll", Message.Type.groupchat, "boo zed", "33"));
        // A message this app sent to the room: outgoing, nick zed, and the same id the echo will
        // carry.
        MessageStore.add(new ChatMessage("1734567890123", DateHelper.now(), ContactStore.get(ROOM), "mine", true, "msg",
                ChatMessage.Status.none, true, true, null, "zed", null, 0));
        // The room echoes the message back from ROOM/zed with the same id. Instead of adding a new
        // entry, the stored one becomes stlam.
        connection.receive(message(ROOM + "/zed", Message.Type.groupchat, "mine", "1734567890123"));
        connection.receive(message(ROOM, Message.Type.groupchat, "welcome", "35"));
        connection.receive(message(ROOM + "/rol", Message.Type.groupchat, "yo", "36"));

        // Five entries: 31, 32, the own message added above, 35 and 36. The message from troll and
        // the echo add nothing.
        assertEquals(5, MessageStore.items.size());
        ChatMessage first = MessageStore.items.get(0);
        assertEquals(Contact.Type.room, first.contact.type);
        assertTrue(first.roomMessage);
        assertEquals("sam", first.senderNick);
        assertEquals("t1", first.threadId);
        assertEquals(ChatMessage.Status.stlam, MessageStore.items.get(2).status);
        // Only "hi zed" names the own nick, so there is exactly one notification, titled "@ " plus
        // the sender's occupant jid.
        assertEquals(1, notifications().size());
        assertEquals("@ " + ROOM + "/sam", notifications().get(0).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void roomSubjectIsKeptAndStored() {
        // Two subject changes, each with no body and the same id "41".
        for (String subject : new String[]{"Rules", "New rules"}) {
            Message message = message(ROOM, Message.Type.groupchat, null, "41");
            message.setSubject(subject);
            connection.receive(message);
        }

        // roomSubjects keeps only the latest subject, after a fixed first line. Each change is
        // also stored as a room message, giving two entries.
        assertEquals("موضوع الغرفة\nNew rules", MessageListener.roomSubjects.get(ROOM));
        assertEquals(2, MessageStore.items.size());
        assertEquals("موضوع الغرفة\nRules", MessageStore.items.get(0).body);
        assertTrue(MessageStore.items.get(0).roomMessage);
    }
}
