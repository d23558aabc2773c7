package xyz.sylario.sylario.fragment;

import android.support.v4.widget.SwipeRefreshLayout;

/**
 * Pull-to-refresh handler; the requesting guard in loadRandomImages drops overlapping refreshes.
 */
class RandomFragment$2 implements SwipeRefreshLayout.OnRefreshListener {
    final RandomFragment fragment;

    RandomFragment$2(RandomFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh() {
        this.fragment.loadRandomImages();
    }
}
