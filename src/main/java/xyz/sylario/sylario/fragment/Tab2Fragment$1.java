package xyz.sylario.sylario.fragment;

import android.os.Handler;
import android.os.Message;

/**
 * Dismiss handler: closes the progress dialog if it is showing.
 */
class Tab2Fragment$1 extends Handler {
    final Tab2Fragment fragment;

    Tab2Fragment$1(Tab2Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // progressDialog must already exist or this throws NullPointerException.
        if (this.fragment.progressDialog.isShowing()) {
            this.fragment.progressDialog.dismiss();
        }
    }
}
