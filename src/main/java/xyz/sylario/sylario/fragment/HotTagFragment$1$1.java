package xyz.sylario.sylario.fragment;

import android.content.Intent;
import android.view.View;

import xyz.sylario.sylario.activity.SearchActivity;

/**
 * Row click handler for one hot tag: opens SearchActivity with the captured tag as the "tag"
 * extra.
 */
class HotTagFragment$1$1 implements View.OnClickListener {
    final HotTagFragment$1 callback;
    final String tag;

    HotTagFragment$1$1(HotTagFragment$1 callback, String str) {
        this.callback = callback;
        this.tag = str;
    }

    @Override
    public void onClick(View view) {
        // Reaches the host activity through the callback's fragment reference.
        Intent intent = new Intent(this.callback.fragment.activity, SearchActivity.class);
        intent.putExtra("tag", this.tag);
        this.callback.fragment.startActivity(intent);
    }
}
