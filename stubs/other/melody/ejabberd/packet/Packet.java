// Stand-in for the XMPP client library's stanza: written for this project, not the library's code.
package other.melody.ejabberd.packet;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class Packet {
    private String packetID;
    private String from;
    private String to;
    private Error error;
    private final List<PacketExtension> extensions = new CopyOnWriteArrayList<>();

    public String getPacketID() {
        return packetID;
    }

    public void setPacketID(String packetID) {
        this.packetID = packetID;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public Error getError() {
        return error;
    }

    public void setError(Error error) {
        this.error = error;
    }

    /** The first extension in that namespace, null when none. */
    public PacketExtension getExtension(String namespace) {
        for (PacketExtension extension : extensions) {
            if (extension.getNamespace().equals(namespace)) {
                return extension;
            }
        }
        return null;
    }

    public void addExtension(PacketExtension extension) {
        extensions.add(extension);
    }

    public abstract String toXML();

    /** The attributes of every stanza, then its children, the extensions and the error. */
    protected String toXML(String name, String attributes, String children) {
        StringBuilder xml = new StringBuilder("<").append(name);
        attribute(xml, "id", packetID);
        attribute(xml, "to", to);
        attribute(xml, "from", from);
        xml.append(attributes).append(">").append(children);
        for (PacketExtension extension : extensions) {
            xml.append(extension.toXML());
        }
        if (error != null) {
            // This stub writes only the error's message, as a bare text child. A stanza error as
            // XMPP (RFC 6120) defines it also carries a type attribute and a defined condition
            // element, and its text element is namespaced.
            xml.append("<error><text>").append(escape(error.getMessage())).append("</text></error>");
        }
        return xml.append("</").append(name).append(">").toString();
    }

    protected static void attribute(StringBuilder xml, String name, String value) {
        if (value != null) {
            xml.append(' ').append(name).append("=\"").append(escape(value)).append('"');
        }
    }

    protected static void element(StringBuilder xml, String name, String value) {
        if (value != null) {
            xml.append('<').append(name).append('>').append(escape(value)).append("</").append(name).append('>');
        }
    }

    public static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    public static class Error {
        private final String message;

        public Error(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }
}
