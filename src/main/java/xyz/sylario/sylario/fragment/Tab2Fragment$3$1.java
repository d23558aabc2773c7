package xyz.sylario.sylario.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import xyz.sylario.sylario.MainListActivity;

/**
 * Item click on the server list: opens MainListActivity for the tag at that position.
 */
class Tab2Fragment$3$1 implements AdapterView.OnItemClickListener {
    final Tab2Fragment$3 callback;

    Tab2Fragment$3$1(Tab2Fragment$3 callback) {
        this.callback = callback;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this.callback.fragment.getActivity(), MainListActivity.class);
        // Positions map straight into adapter.images; the grid and the list must stay the same
        // size.
        intent.putExtra("tag", this.callback.fragment.adapter.images.get(position).getTag());
        this.callback.fragment.startActivity(intent);
    }
}
