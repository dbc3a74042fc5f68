package org.fenbevan.android.chat;

import org.fenbevan.android.MemberAdapter.profail.PageProfailShow;

class PreviewUpdateRunnable
        implements Runnable {
    final PreviewDelayRunnable this_arti;
 
    PreviewUpdateRunnable(PreviewDelayRunnable runnable) {
        this.this_arti = runnable;
    }

    @Override
    public void run() {
        PageProfailShow.friendCountView.setText(this.this_arti.message.getBody().replaceAll("Frind_Number", ""));
        PageProfailShow.friendAccount = this.this_arti.message.getSubject();
        PageProfailShow.showFriendsButton.setEnabled(true);
        PageProfailShow.loadingAnimation.stop();
        PageProfailShow.friendCountView.setCompoundDrawables(null, null, null, null);

    }
}
