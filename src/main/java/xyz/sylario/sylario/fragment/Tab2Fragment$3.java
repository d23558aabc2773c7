package xyz.sylario.sylario.fragment;

import android.os.Handler;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import xyz.sylario.sylario.adapter.ItemByTagAdapter;
import xyz.sylario.sylario.db.DBHelper;
import xyz.sylario.sylario.net.model.ListResponse;
import xyz.sylario.sylario.net.model.MyImages;

/**
 * Items-by-tag callback; success caches the list and failure reloads it from the database.
 */
class Tab2Fragment$3 implements Callback {
    final Tab2Fragment fragment;

    Tab2Fragment$3(Tab2Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void success(Object o, Response response) {
        onItemsLoaded((ListResponse) o, response);
    }

    public void onItemsLoaded(ListResponse rsp, Response raw) {
        // Replaces the adapter with the server list, sized by columnWidth.
        this.fragment.adapter = new ItemByTagAdapter(this.fragment.getActivity(), rsp.data, this.fragment.columnWidth);
        this.fragment.gridView.setAdapter(this.fragment.adapter);
        this.fragment.adapter.notifyDataSetChanged();
        this.fragment.gridView.setOnItemClickListener(new Tab2Fragment$3$1(this));
        // Deferred by 1 ms on the main looper so the grid is set before the database write runs.
        new Handler().postDelayed(new Tab2Fragment$3$2(this, rsp), 1);
    }

    @Override
    public void failure(RetrofitError error) {
        // Fallback list from the database, grouped by tag; empty if nothing has been saved.
        List<MyImages.MyImage> list = DBHelper.queryAllGroupedByTag();
        this.fragment.adapter = new ItemByTagAdapter(this.fragment.getActivity(), list, this.fragment.columnWidth);
        this.fragment.gridView.setAdapter(this.fragment.adapter);
        this.fragment.adapter.notifyDataSetChanged();
        // Same click behaviour as on success, reading from whichever list the adapter holds.
        this.fragment.gridView.setOnItemClickListener(new Tab2Fragment$3$3(this));
    }
}
