/*
 * Shows a staggered grid of random images that are fetched on demand. The user starts the first
 * load by tapping the empty view, and later loads by pulling to refresh. onAttach stores the host
 * activity and onViewCreated binds the recycler, empty view and refresh layout. onActivityCreated
 * then runs initViews, which reads the share service and item width and builds the adapter.
 * loadRandomImages lets only one request run at a time, and each successful response replaces the
 * adapter's whole image list.
 */
package xyz.sylario.sylario.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.umeng.socialize.controller.UMSocialService;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import xyz.sylario.sylario.MainTabActivity;
import xyz.sylario.sylario.R;
import xyz.sylario.sylario.adapter.MainListAdapter;
import xyz.sylario.sylario.adapter.Tab1StaggerredAdapter;
import xyz.sylario.sylario.net.YJServiceUtil;
import xyz.sylario.sylario.net.model.ListResponse;
import xyz.sylario.sylario.net.model.MyImages;
import xyz.sylario.sylario.util.MyConfig;
import xyz.sylario.sylario.util.MyProgressDialog;
import xyz.sylario.sylario.util.ToastUtil;

public class RandomFragment extends Fragment {
    /**
     * Key under which newInstance stores the page and onCreate reads it back.
     */
    public static final String ARG_PAGE_KEY ="ARG_PAGE";
    public UMSocialService shareService;
    protected Boolean loaded = false;
    private GridView gridView;
    /**
     * Set in onAttach, and the source of the share service, the screen width and the network
     * service.
     */
    MainTabActivity activity;
    private MainListAdapter listAdapter;
    public SwipeRefreshLayout swipeRefresh;
    private Toolbar toolbar;
    private int page = 0;
    /**
     * Column width computed in initViews and passed to both adapters.
     */
    private int itemWidth = 0;
    private String title = null;
    RecyclerView recyclerView;
    TextView emptyView;
    /**
     * Created with an empty list in initStaggeredAdapter, and its images field is replaced after
     * each successful load.
     */
    Tab1StaggerredAdapter staggeredAdapter;
    private StaggeredGridLayoutManager layoutManager;
    // Guards against starting a second request while one is running
    Boolean requesting = false;

    public RandomFragment() {
    }

    /**
     * Created in initViews, and showLoadingDialog creates it only if it is still null.
     */
    private ProgressDialog progressDialog;

    @UiThread
    private void showLoadingDialog(int resId) {
        // Reuses the existing dialog, so the message set here applies only when no dialog exists
        // yet.
        if(progressDialog == null){
            progressDialog = new MyProgressDialog().create(activity);
            progressDialog.setMessage("正在加载表情");
        }
        progressDialog.show();
    }


    public static RandomFragment newInstance(int page) {
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE_KEY, page);
        RandomFragment randomFragment = new RandomFragment();
        randomFragment.setArguments(args);
        return randomFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires creation through newInstance, because without arguments getArguments() returns
        // null and this line throws.
        page = getArguments().getInt(ARG_PAGE_KEY);
        Log.w("tab1","onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_main_list,container,false);
        return view;
    }

    /**
     * Depends on initViews having set gridView, itemWidth and shareService; notifyDataSetChanged
     * then redraws with the given list.
     */
    private void setupListAdapter(List<MyImages.MyImage> data) {
        this.listAdapter = new MainListAdapter(this.activity, data, this.itemWidth, true);
        this.listAdapter.setSocialService(this.shareService);
        this.gridView.setAdapter(this.listAdapter);
        this.listAdapter.notifyDataSetChanged();
    }


    protected void showImages(List<MyImages.MyImage> list) {
        // Replaces the list rather than appending to it, so the grid shows only the given images.
        this.staggeredAdapter.images = list;
        this.staggeredAdapter.notifyDataSetChanged();
        // The listener only passes events to the base class and does nothing else.
        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    protected void initViews() {
        // Must be read before initStaggeredAdapter, which hands this service to the adapter.
        this.shareService = this.activity.shareService;
        int deviceWidth = this.activity.getWindowManager().getDefaultDisplay().getWidth();
        // Item width derives from the full display width, so it holds only while that width holds.
        this.itemWidth = MyConfig.getWidth(this.activity, deviceWidth, 3);
        progressDialog = new MyProgressDialog().create(activity);
        progressDialog.setMessage("正在加载热门表情");
        // Both lookups use getView(), so this needs onCreateView to have returned a view.
        this.gridView = (GridView) getView().findViewById(R.id.gridview);
        this.toolbar = (Toolbar) getView().findViewById(R.id.actionBar);
        this.toolbar.setVisibility(View.GONE);
        // swipeRefresh must already be bound, which onViewCreated does before onActivityCreated.
        // The requesting guard in loadRandomImages drops overlapping refreshes.
        this.swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                RandomFragment.this.loadRandomImages();
            }
        });
        // Runs last, because the adapter needs itemWidth and shareService set above.
        initStaggeredAdapter();
    }

    protected void loadRandomImages() {
        if (!this.requesting) {
            // Set before the request starts, and cleared on both success and failure, so a later
            // pull can load again.
            this.requesting = true;
            YJServiceUtil.createService(this.activity).getListRandom(new Callback() {
                @Override
                public void success(Object o, Response response) {
                    onListLoaded((ListResponse) o, response);
                }

                @UiThread
                public void onListLoaded(ListResponse rsp, Response raw) {
                    // A nonzero error code keeps the images already shown and only shows a toast.
                    if (rsp.errorcode == 0) {
                        RandomFragment.this.staggeredAdapter.images = rsp.data;
                        RandomFragment.this.staggeredAdapter.notifyDataSetChanged();
                    } else {
                        ToastUtil.show(RandomFragment.this.activity, "刷新失败，请重试");
                    }
                    RandomFragment.this.requesting = false;
                    // Stops the spinner whether or not the data was accepted.
                    RandomFragment.this.swipeRefresh.setRefreshing(false);
                }

                @Override
                public void failure(RetrofitError error) {
                    ToastUtil.show(RandomFragment.this.activity, "刷新失败，请重试");
                    RandomFragment.this.swipeRefresh.setRefreshing(false);
                    RandomFragment.this.requesting = false;
                }

            });

        }
    }

    protected void initStaggeredAdapter() {
        // Empty start list, so the grid shows nothing until the first load succeeds.
        ArrayList<MyImages.MyImage> images = new ArrayList();
        this.staggeredAdapter = new Tab1StaggerredAdapter(this.activity, images, this.itemWidth, true);
        this.staggeredAdapter.setShareService(this.shareService);
        this.recyclerView.setAdapter(this.staggeredAdapter);
        // The grid stays hidden behind the empty view until the first tap, and the tap swaps them
        // and starts the request.
        this.recyclerView.setVisibility(View.GONE);
        this.emptyView.setVisibility(View.VISIBLE);
        // The first load starts when the user taps the empty view
        this.emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RandomFragment.this.emptyView.setVisibility(View.GONE);
                RandomFragment.this.recyclerView.setVisibility(View.VISIBLE);
                RandomFragment.this.loadRandomImages();
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable  Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.w("random","onActivityCreated");
        // initViews relies on onViewCreated having bound swipeRefresh, recyclerView and emptyView.
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The views are bound here and not in onCreateView, and onActivityCreated comes later, so
        // they are ready for initViews.
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        emptyView = (TextView) view.findViewById(R.id.empty_view);
        // Vertical staggered grid with MyConfig.GRID_COUNT columns.
        layoutManager = new StaggeredGridLayoutManager(MyConfig.GRID_COUNT,StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swiperefreshlayout);
        swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        super.onViewCreated(view, savedInstanceState);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host is not a MainTabActivity.
        activity = (MainTabActivity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
