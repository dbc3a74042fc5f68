// Stand-in for the XMPP client library's joined room: written for this project, not the library's code.
package other.melody.xmpp.muc;

public class MultiUserChat {
    private final String nickname;

    /** A room joined with that nickname. */
    public MultiUserChat(String nickname) {
        this.nickname = nickname;
    }

    public String getNickname() {
        return nickname;
    }
}
