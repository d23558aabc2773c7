// Stands in for the umeng feedback SDK's FeedbackAgent (com.umeng.fb, not served): the feedback
// screen is a plain dialog showing the welcome text.
package com.umeng.fb;

import android.app.AlertDialog;
import android.content.Context;

public class FeedbackAgent {

    private final Context context;
    private String welcomeInfo;

    public FeedbackAgent(Context context) {
        this.context = context;
    }

    public void setWelcomeInfo(String welcomeInfo) {
        this.welcomeInfo = welcomeInfo;
    }

    public void startFeedbackActivity() {
        new AlertDialog.Builder(context).setMessage(welcomeInfo).setPositiveButton(android.R.string.ok, null).show();
    }
}
