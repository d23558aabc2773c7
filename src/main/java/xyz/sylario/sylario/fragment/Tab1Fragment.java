package xyz.sylario.sylario.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import xyz.sylario.sylario.MainTabActivity;
import xyz.sylario.sylario.R;
import xyz.sylario.sylario.adapter.Tab1StaggerredAdapter;
import xyz.sylario.sylario.db.DBHelper;
import xyz.sylario.sylario.net.YJServiceUtil;
import xyz.sylario.sylario.net.model.ListResponse;
import xyz.sylario.sylario.net.model.MyImages;
import xyz.sylario.sylario.util.MyConfig;

/**
 * The newest images in a three-column staggered grid: newer ones from the server are added at the
 * top, older ones appended when the list is scrolled to its end. Every page is stored, and the
 * stored ones show while the server cannot be reached.
 */
public class Tab1Fragment extends Fragment {
    /**
     * Key under which newInstance stores the page number in the arguments.
     */
    public static final String ARG_PAGE_KEY = "ARG_PAGE";
    MainTabActivity activity;
    RecyclerView recyclerView;
    TextView emptyView;
    SwipeRefreshLayout swipeRefresh;
    StaggeredGridLayoutManager layoutManager;
    Tab1StaggerredAdapter staggeredAdapter;
    // Guards against starting a second request while one is running
    boolean requesting = false;

    /**
     * The page goes into the arguments, which the system keeps when it recreates the fragment.
     */
    public static Tab1Fragment newInstance(int page) {
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE_KEY, page);
        Tab1Fragment tab1Fragment = new Tab1Fragment();
        tab1Fragment.setArguments(args);
        return tab1Fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_main_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        emptyView = (TextView) view.findViewById(R.id.empty_view);
        view.findViewById(R.id.actionBar).setVisibility(View.GONE);
        layoutManager = new StaggeredGridLayoutManager(MyConfig.GRID_COUNT, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swiperefreshlayout);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadLatest();
            }
        });
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // activity is set in onAttach, which runs before this, so it is not null here.
        int deviceWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
        staggeredAdapter = new Tab1StaggerredAdapter(activity, new ArrayList<MyImages.MyImage>(),
                MyConfig.getWidth(activity, deviceWidth, 3), true);
        staggeredAdapter.setShareService(activity.shareService);
        recyclerView.setAdapter(staggeredAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Cells only take their size while flinging, and load once the list settles.
                staggeredAdapter.setPaused(newState == RecyclerView.SCROLL_STATE_SETTLING);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    staggeredAdapter.notifyDataSetChanged();
                    // canScrollVertically(1) is false once the end of the list is on screen, which
                    // asks for the next older page.
                    if (!recyclerView.canScrollVertically(1)) {
                        loadOlder();
                    }
                }
            }
        });
        // Shown when neither the server nor the database has images: a tap asks again.
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadLatest();
            }
        });
        // Hidden until a request has finished; done decides then.
        emptyView.setVisibility(View.GONE);
        loadLatest();
    }

    /**
     * Asks for the images newer than the newest one shown and adds them at the top. Without an
     * answer, an empty grid shows the stored images instead.
     */
    protected void loadLatest() {
        // A second swipe while a request runs only stops the spinner, since done will not be
        // called for it.
        if (requesting) {
            swipeRefresh.setRefreshing(false);
            return;
        }
        requesting = true;
        List<MyImages.MyImage> images = staggeredAdapter.images;
        // An empty grid sends the id "0"; otherwise the first item, the newest shown, is the
        // bound.
        String latestId = images.isEmpty() ? "0" : String.valueOf(images.get(0).getId());
        YJServiceUtil.createService(activity).getListLarger(latestId, new Callback<ListResponse>() {
            @Override
            public void success(ListResponse rsp, Response response) {
                // A non-zero errorcode or missing data leaves the grid as it is but still ends the
                // request.
                if (rsp.errorcode == 0 && rsp.data != null) {
                    DBHelper.saveAll(rsp.data);
                    // The answer is newest first, so adding from its end leaves the newest on top.
                    for (int i = rsp.data.size() - 1; i >= 0; i--) {
                        staggeredAdapter.addImage(rsp.data.get(i));
                    }
                    staggeredAdapter.notifyDataSetChanged();
                }
                done();
            }

            @Override
            public void failure(RetrofitError error) {
                // Stored images only fill an empty grid, so shown ones are not added twice; at
                // most 100 are read.
                if (staggeredAdapter.images.isEmpty()) {
                    staggeredAdapter.images.addAll(DBHelper.queryLatest(100));
                    staggeredAdapter.notifyDataSetChanged();
                }
                done();
            }
        });
    }

    /**
     * Appends the page of images older than the oldest one shown.
     */
    protected void loadOlder() {
        List<MyImages.MyImage> images = staggeredAdapter.images;
        // Nothing shown means no oldest id to page from; the first page comes from loadLatest.
        if (requesting || images.isEmpty()) {
            return;
        }
        requesting = true;
        // The last item is the oldest shown and is the bound for the next page.
        String lastId = String.valueOf(images.get(images.size() - 1).getId());
        YJServiceUtil.createService(activity).getList(lastId, new Callback<ListResponse>() {
            @Override
            public void success(ListResponse rsp, Response response) {
                if (rsp.errorcode == 0 && rsp.data != null) {
                    DBHelper.saveAll(rsp.data);
                    // Older pages go to the end, in the order the server sends them.
                    staggeredAdapter.images.addAll(rsp.data);
                    staggeredAdapter.notifyDataSetChanged();
                }
                done();
            }

            @Override
            public void failure(RetrofitError error) {
                done();
            }
        });
    }

    /**
     * Ends a request: clears requesting, stops the spinner and shows the empty view only for an
     * empty grid. Every callback of both requests must call it, or no further request starts.
     */
    void done() {
        requesting = false;
        swipeRefresh.setRefreshing(false);
        emptyView.setVisibility(staggeredAdapter.images.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to any other activity throws ClassCastException here.
        activity = (MainTabActivity) context;
    }
}
