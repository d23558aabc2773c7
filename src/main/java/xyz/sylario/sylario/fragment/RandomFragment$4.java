package xyz.sylario.sylario.fragment;

import android.view.View;

/**
 * Tap handler on the empty view that swaps to the list and starts the first load.
 */
class RandomFragment$4 implements View.OnClickListener {
    final RandomFragment fragment;

    RandomFragment$4(RandomFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        this.fragment.emptyView.setVisibility(View.GONE);
        this.fragment.recyclerView.setVisibility(View.VISIBLE);
        // Later taps cannot reach the empty view, since it is now hidden.
        this.fragment.loadRandomImages();
    }
}
