package xyz.sylario.sylario.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import xyz.sylario.sylario.MainListActivity;

/**
 * Item click on the database list: opens MainListActivity for the tag at that position.
 */
class Tab2Fragment$3$3 implements AdapterView.OnItemClickListener {
    final Tab2Fragment$3 callback;

    Tab2Fragment$3$3(Tab2Fragment$3 callback) {
        this.callback = callback;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this.callback.fragment.getActivity(), MainListActivity.class);
        // Looks up the adapter when clicked, so it uses whichever list is current at that time.
        intent.putExtra("tag", this.callback.fragment.adapter.images.get(position).getTag());
        this.callback.fragment.startActivity(intent);
    }
}
