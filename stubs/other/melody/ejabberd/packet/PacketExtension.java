// Stand-in for the XMPP client library's stanza extension: written for this project, not the library's code.
package other.melody.ejabberd.packet;

public interface PacketExtension {
    String getElementName();

    String getNamespace();

    String toXML();

    /** An empty element: chat states, "reding", "img", "ved", "file", "ply", "jabber:x:conference". */
    class Plain implements PacketExtension {
        private final String elementName;
        private final String namespace;

        public Plain(String elementName, String namespace) {
            this.elementName = elementName;
            this.namespace = namespace;
        }

        public String getElementName() {
            return elementName;
        }

        public String getNamespace() {
            return namespace;
        }

        public String toXML() {
            return "<" + elementName + " xmlns=\"" + Packet.escape(namespace) + "\"/>";
        }
    }
}
