package xyz.sylario.sylario.fragment;

import android.support.annotation.UiThread;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import xyz.sylario.sylario.net.model.ListResponse;
import xyz.sylario.sylario.util.ToastUtil;

/**
 * Handler for the random-list request; every path clears the requesting guard and stops the
 * spinner.
 */
class RandomFragment$3 implements Callback {
    final RandomFragment fragment;

    RandomFragment$3(RandomFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void success(Object o, Response response) {
        // Casts the untyped body; any other type throws ClassCastException.
        onListLoaded((ListResponse) o, response);
    }

    @UiThread
    public void onListLoaded(ListResponse rsp, Response raw) {
        // Only error code 0 replaces the images; any other code keeps the current list and shows a
        // toast.
        if (rsp.errorcode == 0) {
            this.fragment.staggeredAdapter.images = rsp.data;
            this.fragment.staggeredAdapter.notifyDataSetChanged();
        } else {
            ToastUtil.show(this.fragment.activity, "刷新失败，请重试");
        }
        // Cleared last so a refresh cannot start before the adapter has been updated.
        this.fragment.requesting = Boolean.valueOf(false);
        this.fragment.swipeRefresh.setRefreshing(false);
    }

    @Override
    public void failure(RetrofitError error) {
        // Order of the two resets does not matter here, as both run on the same call.
        ToastUtil.show(this.fragment.activity, "刷新失败，请重试");
        this.fragment.swipeRefresh.setRefreshing(false);
        this.fragment.requesting = Boolean.valueOf(false);
    }
}
