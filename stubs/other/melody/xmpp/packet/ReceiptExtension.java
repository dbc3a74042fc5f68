// Stand-in for the XMPP client library's delivery receipt (XEP-0184): written for this project.
package other.melody.xmpp.packet;

import other.melody.ejabberd.packet.Packet;
import other.melody.ejabberd.packet.PacketExtension;

public class ReceiptExtension implements PacketExtension {
    private final String elementName;
    private final String id;

    /** elementName is "request" or "received". */
    public ReceiptExtension(String elementName, String id) {
        this.elementName = elementName;
        this.id = id;
    }

    public String getElementName() {
        return elementName;
    }

    public String getNamespace() {
        return "urn:xmpp:receipts";
    }

    public String toXML() {
        return "<" + elementName + " xmlns=\"urn:xmpp:receipts\"" + (id == null ? "" : " id=\"" + Packet.escape(id) + "\"") + "/>";
    }
}
