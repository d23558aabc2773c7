/*
 * Shows the images most recently stored in the local database as a grid, with an empty-state panel
 * that links back to the first tab. The fragment is built through newInstance, which stores the
 * page number in its arguments, and onCreate reads it back. onActivityCreated calls initViews,
 * which looks up the views, builds the progress dialog and calls setupAdapter to fix the column
 * width and share service. 300 ms later, loadImages queries the database and attaches a new
 * adapter. The host activity must be a MainTabActivity, because both setupAdapter and loadImages
 * cast to it.
 */
package xyz.sylario.sylario.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.socialize.controller.UMSocialService;

import java.util.ArrayList;
import java.util.List;

import xyz.sylario.sylario.MainTabActivity;
import xyz.sylario.sylario.R;
import xyz.sylario.sylario.adapter.MainListAdapter;
import xyz.sylario.sylario.db.DBHelper;
import xyz.sylario.sylario.net.model.MyImages;
import xyz.sylario.sylario.util.MyConfig;
import xyz.sylario.sylario.util.MyProgressDialog;

public class Tab3Fragment extends Fragment {

    /**
     * Bundle key under which newInstance stores the page number that onCreate reads back.
     */
    public static final String ARG_PAGE_KEY = "ARG_PAGE";

    private int page = 0;

    /**
     * Stays 0 until setupAdapter computes it, and loadImages passes it to its adapter, so
     * setupAdapter has to run first.
     */
    private int columnWidth = 0;
    private LayoutInflater inflater;
    private MainListAdapter adapter;
    private GridView gridView;
    private Toolbar toolbar;
    private TextView addCollectionText;
    private RelativeLayout emptyLayout;

    private String placeholderText = null;
    private View placeholderView = null;

    /**
     * Created in initViews, and both handlers dereference it, so no show or dismiss message may be
     * sent before initViews has run.
     */
    ProgressDialog progressDialog;

    /**
     * Copied from the host activity in setupAdapter and handed to every adapter this fragment
     * creates.
     */
    public UMSocialService socialService;

    /**
     * The message code is only carried along, because the handler never reads it.
     */
    private void postDismissMessage(int what) {
        dismissHandler.sendEmptyMessage(what);
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the fragment, so other
     * threads can post here to touch the dialog on that thread.
     */
    public Handler dismissHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The isShowing check makes a repeated dismiss message do nothing.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    };
    private void postShowMessage(int what) {
        showHandler.sendEmptyMessage(what);
    }

    public Handler showHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The check keeps a second show request from calling show on a dialog that is already
            // visible.
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
    };

    /**
     * onCreate reads the arguments without a null check, so instances must come from this factory
     * rather than the bare constructor.
     */
    public static Tab3Fragment newInstance(int page) {
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE_KEY, page);
        Tab3Fragment fragment = new Tab3Fragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        page = getArguments().getInt(ARG_PAGE_KEY);
        Log.w("tab3", "onCreate");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.activity_main_list, container, false);
        this.inflater = inflater;
        return view;
    }

    /**
     * Reads up to 100 recent images and replaces any earlier adapter with one built with the
     * favorite flag and long-click favoriting, then uses the list size to choose between the grid
     * and the empty panel. It needs the views that initViews looks up.
     */
    public void loadImages() {
        List<MyImages.MyImage> images = DBHelper.queryRecent(100);
        adapter = new MainListAdapter(getActivity(), images, columnWidth, true);
        adapter.setSocialService(socialService);
        adapter.useFavoriteLongClick();
        gridView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        if (images.size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
            // The activity is held in a final local so the click listener can switch to tab 0
            // later.
            final MainTabActivity activity = (MainTabActivity) getActivity();
            addCollectionText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    activity.selectTab(0);
                }
            });
        } else {
            emptyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The toolbar from the shared list layout is hidden in this tab before the adapter is set up.
     */
    protected void initViews(){
        progressDialog = new MyProgressDialog().create(getActivity());
        progressDialog.setMessage("加载收隐藏表情中...");
        gridView = (GridView) getView().findViewById(R.id.gridview);
        toolbar = (Toolbar) getView().findViewById(R.id.actionBar);
        addCollectionText = (TextView) getView().findViewById(R.id.tv_addCollection);
        emptyLayout = (RelativeLayout) getView().findViewById(R.id.rl_empty);
        toolbar.setVisibility(View.GONE);

        setupAdapter();
        // The database query and grid fill run 300 ms later on this same thread, and until then
        // the grid has no adapter.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadImages();
            }
        }, 300);
    }

    /**
     * The adapter built here is never given to the grid, and loadImages replaces it.
     */
    protected void setupAdapter(){

        int screenWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth() ;
        // The width is computed for two columns from the screen width, and loadImages reuses it
        // for every cell.
        columnWidth = MyConfig.getWidth(getActivity(),screenWidth,2);//手机默认2列
        List<MyImages.MyImage> initArray = new ArrayList<MyImages.MyImage>();
        adapter = new MainListAdapter(getActivity(), initArray, columnWidth);
        socialService = ((MainTabActivity)getActivity()).shareService;
        adapter.setSocialService(socialService);
        adapter.notifyDataSetChanged();
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.w("tab3", "onActivityCreated");
        // initViews runs here because it needs both getView and getActivity to be non-null.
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
}
