/*
 * Runs on the main looper for a friend-count reply. When the reply's subject is longer than one
 * character, it schedules PreviewUpdateRunnable 900 ms later; the listener argument is not kept.
 */
package org.fenbevan.android.chat;

import android.os.Handler;

import other.melody.ejabberd.packet.Message;

class PreviewDelayRunnable
        implements Runnable {
   final Message message;

    PreviewDelayRunnable(MessageListener messageListener, Message message) {
        this.message = message;
    }

    @Override
    public void run() {
        if(message.getSubject() != null && message.getSubject().length() > 1) {
            try {
                // The Handler binds to the calling thread's looper, which is the main one here
                // because MessageListener posts this runnable there.
                new Handler().postDelayed(new PreviewUpdateRunnable(this), 900L);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }
}
