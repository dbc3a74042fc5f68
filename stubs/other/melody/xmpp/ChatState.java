// Stand-in for the XMPP client library's chat states (XEP-0085): written for this project.
package other.melody.xmpp;

public enum ChatState { active, composing, paused, inactive, gone }
