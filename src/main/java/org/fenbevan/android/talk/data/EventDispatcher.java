/*
 * A static publish-subscribe hub. dispatch passes an event id, name, Bundle and object to every
 * registered listener, synchronously on the calling thread and in registration order.
 */
package org.fenbevan.android.talk.data;

import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventDispatcher {
    public interface Listener {
        void onEvent(int id, String name, Bundle data, Object object);
    }

    /**
     * Copy-on-write, so a listener may add or remove listeners during a dispatch without
     * disturbing the loop in progress.
     */
    private static final List<Listener> listeners = new CopyOnWriteArrayList<>();

    public static void addListener(Listener listener) {
        listeners.add(listener);
    }

    public static void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public static void dispatch(int id, String name, Bundle data, Object object) {
        // A listener that throws stops the listeners after it from being called for that event.
        for (Listener listener : listeners) {
            listener.onEvent(id, name, data, object);
        }
    }
}
