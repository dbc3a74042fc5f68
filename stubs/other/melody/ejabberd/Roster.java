// Stand-in for the XMPP client library's roster: written for this project, not the library's code.
package other.melody.ejabberd;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import other.melody.xmpp.ChatState;

public class Roster {
    private final Set<String> entries = ConcurrentHashMap.newKeySet();
    private final Map<String, ChatState> chatStates = new ConcurrentHashMap<>();

    /** What the server's roster push does. */
    public void addEntry(String jid) {
        entries.add(jid);
    }

    public int getEntryCount() {
        return entries.size();
    }

    public void setChatState(String jid, ChatState state) {
        chatStates.put(jid, state);
    }

    public ChatState getChatState(String jid) {
        return chatStates.get(jid);
    }
}
