/*
 * A chat partner: a jid, plus whether it is a user (the default), a room or a room occupant.
 */
package org.fenbevan.android.model;

public class Contact {
    public enum Type { user, room, chatroom }

    public String jid;
    public Type type = Type.user;
}
