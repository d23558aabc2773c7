package xyz.sylario.sylario.activity;

import android.view.View;

class EditNewActivity$7 implements View.OnClickListener
{
    final EditNewActivity activity;

    EditNewActivity$7(final EditNewActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(final View view) {
        // Every click on this listener clears gifPath before recoloring, so any stored GIF path is
        // dropped.
        this.activity.gifPath = null;
        // blue
        this.activity.activeTextView.setTextColor(-16776961);
    }
}
