package xyz.sylario.sylario.activity;

import android.view.View;

class EditNewActivity$8 implements View.OnClickListener
{
    final EditNewActivity activity;

    EditNewActivity$8(final EditNewActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(final View view) {
        // The int is ARGB 0xFF00FF00: alpha 0xFF makes the text fully opaque.
        this.activity.gifPath = null;
        // green
        this.activity.activeTextView.setTextColor(-16711936);
    }
}
