/*
 * Opens a contact's profile and asks that contact for its friend count. Before sending, it starts
 * a loading animation and disables the show-friends button. The request is a chat message whose
 * body is "Show_Frind", sent on a new thread over the main account's connection. The views and
 * friendAccount are static fields, so they can be reached without this activity: after a
 * "Frind_Number7" reply, FriendCountTest finds "7" shown, friendAccount set, the button enabled
 * and the animation stopped.
 */
package org.fenbevan.android.MemberAdapter.profail;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import org.fenbevan.R;
import org.fenbevan.android.nawrs.MelodyService;

import other.melody.ejabberd.XMPPConnection;
import other.melody.ejabberd.packet.Message;

/** A contact's profile, the contact's JID in the extra "jid"; its friend count is asked for on opening. */
public class PageProfailShow extends Activity {
    public static TextView friendCountView;
    public static Button showFriendsButton;
    public static AnimationDrawable loadingAnimation;
    public static String friendAccount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_profail_show);
        friendCountView = findViewById(R.id.friend_count);
        showFriendsButton = findViewById(R.id.show_friends);
        // Takes the left compound drawable, at index 0. The layout must put an AnimationDrawable
        // there, or this line throws.
        loadingAnimation = (AnimationDrawable) friendCountView.getCompoundDrawables()[0];
        loadingAnimation.start();
        showFriendsButton.setEnabled(false);
        // The message goes to the jid from the "jid" extra exactly as given; FriendCountTest
        // passes a bare jid.
        final Message message = new Message(getIntent().getStringExtra("jid"), Message.Type.chat);
        message.setBody("Show_Frind");
        // The current time in milliseconds, as text, serves as the packet id.
        message.setPacketID(System.currentTimeMillis() + "");
        new Thread() {
            @Override
            public void run() {
                XMPPConnection connection = MelodyService.getInstance().getConnection(MelodyService.mainAccount);
                // With no connection for the main account, or no user on it yet, the request is
                // dropped and not retried, and the animation keeps running.
                if (connection != null && connection.getUser() != null) {
                    connection.sendPacket(message);
                }
            }
        }.start();
    }
}
