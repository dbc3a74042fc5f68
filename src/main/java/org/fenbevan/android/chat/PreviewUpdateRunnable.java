/*
 * Shows a friend-count reply on the profile screen: it strips "Frind_Number" from the body, e.g.
 * "Frind_Number42" shows "42", stores the subject as the friend account, enables the button and
 * stops the loading animation.
 */
package org.fenbevan.android.chat;

import org.fenbevan.android.MemberAdapter.profail.PageProfailShow;

class PreviewUpdateRunnable
        implements Runnable {
    final PreviewDelayRunnable delayRunnable;
 
    PreviewUpdateRunnable(PreviewDelayRunnable runnable) {
        this.delayRunnable = runnable;
    }

    @Override
    public void run() {
        // This touches views directly, so it must run on the main thread, where
        // PreviewDelayRunnable's Handler posts it.
        PageProfailShow.friendCountView.setText(this.delayRunnable.message.getBody().replaceAll("Frind_Number", ""));
        PageProfailShow.friendAccount = this.delayRunnable.message.getSubject();
        PageProfailShow.showFriendsButton.setEnabled(true);
        PageProfailShow.loadingAnimation.stop();
        PageProfailShow.friendCountView.setCompoundDrawables(null, null, null, null);

    }
}
