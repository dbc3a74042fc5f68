package org.fenbevan.android.talk;

import android.os.Handler;
import android.os.HandlerThread;

/** A thread with its own Looper that runs what is posted to it in turn. */
public class DispatchQueue extends HandlerThread {
    private final Handler handler;

    public DispatchQueue(String name) {
        super(name);
        start();
        handler = new Handler(getLooper());
    }

    public void post(Runnable runnable) {
        handler.post(runnable);
    }
}
