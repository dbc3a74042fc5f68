// Stand-in for the XMPP client library's connection: there is no server here, so this connection
// is the boundary. It keeps what would go to the server in `sent`, and `receive` hands a stanza
// coming from the server to every registered listener.
package other.melody.ejabberd;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

import other.melody.ejabberd.packet.Packet;

public class XMPPConnection {
    public final BlockingQueue<Packet> sent = new LinkedBlockingQueue<>();
    private final List<PacketListener> listeners = new CopyOnWriteArrayList<>();
    private final Roster roster = new Roster();
    private final String user;

    /** A connection logged in as user. */
    public XMPPConnection(String user) {
        this.user = user;
    }

    public String getUser() {
        return user;
    }

    public Roster getRoster() {
        return roster;
    }

    public void sendPacket(Packet packet) {
        sent.add(packet);
    }

    public void addPacketListener(PacketListener listener) {
        listeners.add(listener);
    }

    public void receive(Packet packet) {
        for (PacketListener listener : listeners) {
            listener.processPacket(packet);
        }
    }
}
