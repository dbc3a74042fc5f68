/*
 * Saves MessageListener.funds under the "funds" preference, with the running MelodyService as the
 * Context; the write is applied asynchronously.
 */
package org.fenbevan.android.nawrs;

import android.preference.PreferenceManager;

import org.fenbevan.android.chat.MessageListener;

public class service {
    /** Keeps the funds the server announced. */
    public static void refreshFunds() {
        PreferenceManager.getDefaultSharedPreferences(MelodyService.getInstance()).edit()
                .putString("funds", MessageListener.funds).apply();
    }
}
