/*
 * Gives the external-storage folder for voice clips. The path ends in a slash, so a file name can
 * be appended directly.
 */
package org.fenbevan.android.chat;

import android.os.Environment;

public class Storage {
    public static class Paths {
        /** Downloaded voice clips. */
        public static final String audio = Environment.getExternalStorageDirectory().getAbsolutePath() + "/fenbevan/audio/";
    }
}
