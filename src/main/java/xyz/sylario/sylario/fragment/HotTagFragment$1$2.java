package xyz.sylario.sylario.fragment;

import android.view.View;
import android.widget.LinearLayout;

/**
 * Text click handler that forwards the tap to the row, so both views start the same search.
 */
class HotTagFragment$1$2 implements View.OnClickListener {
    final HotTagFragment$1 callback;
    final LinearLayout ll;

    HotTagFragment$1$2(HotTagFragment$1 callback, LinearLayout linearLayout) {
        this.callback = callback;
        this.ll = linearLayout;
    }

    @Override
    public void onClick(View view) {
        // Runs the row's listener rather than starting the activity again here.
        this.ll.performClick();
    }
}
