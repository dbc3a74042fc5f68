// Stand-in for the XMPP client library's message stanza, with its file type and file additions:
// written for this project, not the library's code.
package other.melody.ejabberd.packet;

public class Message extends Packet {
    public enum Type { normal, chat, groupchat, headline, error }

    private Type type = Type.normal;
    private String body;
    private String subject;
    private String thread;
    private String fileType;
    private String file;

    public Message(String to, Type type) {
        setTo(to);
        if (type != null) {
            this.type = type;
        }
    }

    public Type getType() {
        return type;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getThread() {
        return thread;
    }

    public void setThread(String thread) {
        this.thread = thread;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    @Override
    public String toXML() {
        StringBuilder attributes = new StringBuilder();
        attribute(attributes, "type", type.name());
        attribute(attributes, "filetype", fileType);
        attribute(attributes, "file", file);
        StringBuilder children = new StringBuilder();
        element(children, "subject", subject);
        element(children, "body", body);
        element(children, "thread", thread);
        return toXML("message", attributes.toString(), children.toString());
    }
}
