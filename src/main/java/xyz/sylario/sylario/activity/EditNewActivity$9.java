package xyz.sylario.sylario.activity;

import android.view.View;

class EditNewActivity$9 implements View.OnClickListener
{
    final EditNewActivity activity;

    EditNewActivity$9(final EditNewActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(final View view) {
        // The negative int is ARGB 0xFFFF0000, because a top alpha byte of 0xFF sets the sign bit.
        this.activity.gifPath = null;
        // red
        this.activity.activeTextView.setTextColor(-65536);
    }
}
