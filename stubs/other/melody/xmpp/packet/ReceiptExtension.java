// Stand-in for the XMPP client library's delivery receipt (XEP-0184): written for this project.
package other.melody.xmpp.packet;

import other.melody.ejabberd.packet.Packet;
import other.melody.ejabberd.packet.PacketExtension;

public class ReceiptExtension extends PacketExtension.Plain {
    private final String id;

    /** elementName is "request" or "received". */
    public ReceiptExtension(String elementName, String id) {
        super(elementName, "urn:xmpp:receipts");
        this.id = id;
    }

    @Override
    public String toXML() {
        return "<" + getElementName() + " xmlns=\"urn:xmpp:receipts\"" + (id == null ? "" : " id=\"" + Packet.escape(id) + "\"") + "/>";
    }
}
