// Stand-in for the XMPP client library's JID helpers: written for this project, not the library's code.
package other.melody.ejabberd.util;

public class StringUtils {
    /** user@host/resource -> user@host */
    public static String parseBareAddress(String jid) {
        int slash = jid.indexOf('/');
        return slash < 0 ? jid : jid.substring(0, slash);
    }

    /** user@host/resource -> resource, "" when none */
    public static String parseResource(String jid) {
        int slash = jid.indexOf('/');
        return slash < 0 ? "" : jid.substring(slash + 1);
    }

    /** user@host/resource -> user, "" when none */
    public static String parseName(String jid) {
        int at = parseBareAddress(jid).indexOf('@');
        return at < 0 ? "" : jid.substring(0, at);
    }
}
