/*
 * Holds room nicks as Item entries in a static list shared across threads. BlockList reuses the
 * same Item type for user names.
 */
package org.fenbevan.android.talk.data;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Room nicks whose messages are not shown. */
public class IgnoreList {
    public static final List<Item> items = new CopyOnWriteArrayList<>();

    public static class Item {
        public final String name;

        public Item(String name) {
            this.name = name;
        }
    }
}
