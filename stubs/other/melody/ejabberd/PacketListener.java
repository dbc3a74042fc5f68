// Stand-in for the XMPP client library's packet listener: written for this project, not the library's code.
package other.melody.ejabberd;

import other.melody.ejabberd.packet.Packet;

public interface PacketListener {
    void processPacket(Packet packet);
}
