package xyz.sylario.sylario.fragment;

import android.support.v7.widget.RecyclerView;

/**
 * Scroll listener that only passes events to the base class and does nothing else.
 */
class RandomFragment$1 extends RecyclerView.OnScrollListener {
    final RandomFragment fragment;

    RandomFragment$1(RandomFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
    }
}
