package xyz.sylario.sylario.fragment;

import android.os.Handler;
import android.os.Message;

/**
 * Show handler: opens the progress dialog if it is not already showing.
 */
class Tab2Fragment$2 extends Handler {
    final Tab2Fragment fragment;

    Tab2Fragment$2(Tab2Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Skips show() when already visible, so repeated messages do not stack.
        if (!this.fragment.progressDialog.isShowing()) {
            this.fragment.progressDialog.show();
        }
    }
}
