package org.fenbevan.android.talk.data;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Users whose private messages are not shown. */
public class BlockList {
    public static final List<IgnoreList.Item> items = new CopyOnWriteArrayList<>();
}
