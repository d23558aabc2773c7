/*
 * Loads items grouped by tag into a grid, and tapping an item opens MainListActivity for that
 * item's tag. onActivityCreated calls initViews, which works out the column width, creates the
 * progress dialog, binds the grid and then starts the request. On success the grid shows the
 * server data and a save to the database is posted. On failure the grid is rebuilt from the rows
 * already stored in the database. Two handlers, created in the constructor, show or dismiss the
 * shared progress dialog through messages.
 */
package xyz.sylario.sylario.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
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
import android.widget.AdapterView;
import android.widget.GridView;

import butterknife.ButterKnife;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import xyz.sylario.sylario.MainListActivity;
import xyz.sylario.sylario.R;
import xyz.sylario.sylario.adapter.ItemByTagAdapter;
import xyz.sylario.sylario.db.DBHelper;
import xyz.sylario.sylario.net.YJServiceUtil;
import xyz.sylario.sylario.net.model.ListResponse;
import xyz.sylario.sylario.util.MyConfig;
import xyz.sylario.sylario.util.MyProgressDialog;

public class Tab2Fragment extends Fragment {
    /**
     * Key under which newInstance stores the page and onCreate reads it back.
     */
    public static final String ARG_PAGE_KEY = "ARG_PAGE";
    /**
     * Replaced on each load, and the click listeners read it at click time, not when they are
     * attached.
     */
    ItemByTagAdapter adapter;
    /**
     * Set in initViews before the request, because both callback paths pass it to the adapter.
     */
    int columnWidth;
    GridView gridView;
    private Boolean loadFlag;
    private Toolbar toolbar;
    private int page;
    ProgressDialog progressDialog;
    private Boolean showFlag;

    /**
     * Dismisses only when the dialog is showing; progressDialog must already exist, which
     * initViews ensures.
     */
    class DismissHandler extends Handler {
        DismissHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The message content is not read; only the dialog's current state decides the action.
            if (Tab2Fragment.this.progressDialog.isShowing()) {
                Tab2Fragment.this.progressDialog.dismiss();
            }
        }
    }

    /**
     * Shows the dialog only when it is not already showing, so repeated messages do not stack.
     */
    class ShowHandler extends Handler {
        ShowHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (!Tab2Fragment.this.progressDialog.isShowing()) {
                Tab2Fragment.this.progressDialog.show();
            }
        }
    }

    /**
     * Handles the items-by-tag response: success shows the server list and stores it, and failure
     * shows the stored list.
     */
    class ItemsCallback implements Callback {

        /**
         * Looks up the clicked position in whatever adapter is current at click time and passes
         * that item's tag as the "tag" extra.
         */
        class ItemClickListener implements AdapterView.OnItemClickListener {
            ItemClickListener() {
            }

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(Tab2Fragment.this.getActivity(), MainListActivity.class);
                intent.putExtra("tag", Tab2Fragment.this.adapter.images.get(position).getTag());
                Tab2Fragment.this.startActivity(intent);
            }
        }

        // Stores the loaded items in the database
        class SaveItemsTask implements Runnable {
            private final ListResponse rsp;

            SaveItemsTask(ListResponse listResponse) {
                this.rsp = listResponse;
            }

            @Override
            public void run() {
                // Runs on the looper of the thread that called onItemsLoaded, after the grid
                // already has its new adapter.
                DBHelper.saveAll(this.rsp.data);
            }
        }

        ItemsCallback() {
        }

        @Override
        public void success(Object o, Response response) {
            onItemsLoaded((ListResponse) o, response);
        }

        public void onItemsLoaded(ListResponse rsp, Response raw) {
            // Builds a new adapter for each response, so the grid always shows the latest list as
            // a whole.
            Tab2Fragment.this.adapter = new ItemByTagAdapter(Tab2Fragment.this.getActivity(), rsp.data, Tab2Fragment.this.columnWidth);
            Tab2Fragment.this.gridView.setAdapter(Tab2Fragment.this.adapter);
            Tab2Fragment.this.adapter.notifyDataSetChanged();
            Tab2Fragment.this.gridView.setOnItemClickListener(new ItemClickListener());
            // Posting with a 1 ms delay lets the save run after this callback returns instead of
            // inside it.
            new Handler().postDelayed(new SaveItemsTask(rsp), 1);
        }

        // Falls back to the items stored in the database
        @Override
        public void failure(RetrofitError error) {
            // Grid contents come from the database instead of the network, so they can be empty if
            // nothing was saved before.
            Tab2Fragment.this.adapter = new ItemByTagAdapter(Tab2Fragment.this.getActivity(), DBHelper.queryAllGroupedByTag(), Tab2Fragment.this.columnWidth);
            Tab2Fragment.this.gridView.setAdapter(Tab2Fragment.this.adapter);
            Tab2Fragment.this.adapter.notifyDataSetChanged();
            // Same behaviour as ItemClickListener: the tag is read from the current adapter's item
            // at the clicked position.
            Tab2Fragment.this.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(Tab2Fragment.this.getActivity(), MainListActivity.class);
                    intent.putExtra("tag", Tab2Fragment.this.adapter.images.get(position).getTag());
                    Tab2Fragment.this.startActivity(intent);
                }
            });
        }
    }

    public Handler dismissHandler;
    public Handler showHandler;

    /**
     * The handlers use the constructing thread's Looper, so the fragment must be constructed on a
     * thread that has one, normally the main thread.
     */
    public Tab2Fragment() {
        this.page = 1;
        this.columnWidth = 0;
        this.loadFlag = true;
        this.showFlag = true;
        this.dismissHandler = new DismissHandler();
        this.showHandler = new ShowHandler();
    }

    private void dismissProgress(int resId) {
        // The resource id is sent only as the message's what value; DismissHandler acts on the
        // dialog state alone.
        this.dismissHandler.sendEmptyMessage(resId);
    }

    private void showProgress(int resId) {
        this.showHandler.sendEmptyMessage(resId);
    }

    public static Tab2Fragment newInstance(int page) {
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE_KEY, page);
        Tab2Fragment fragment = new Tab2Fragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires creation through newInstance, because without arguments getArguments() returns
        // null and this line throws.
        this.page = getArguments().getInt(ARG_PAGE_KEY);
        Log.w("tab2", "onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_item_by_tag, container, false);
        ButterKnife.bind(view);
        Log.w("tab2", "onCreateView");
        return view;
    }

    protected void initViews() {
        // Column width comes from the full display width through MyConfig.getWidth.
        int screenWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        this.columnWidth = MyConfig.getWidth(getActivity(), screenWidth);
        this.progressDialog = new MyProgressDialog().create(getActivity());
        this.progressDialog.setMessage("正在加载表情分类");
        this.toolbar = (Toolbar) getView().findViewById(R.id.actionBar);
        this.gridView = (GridView) getView().findViewById(R.id.gridview);
        this.toolbar.setVisibility(View.GONE);
        // Runs last, because the callbacks use columnWidth, gridView and the dialog, which are all
        // set above.
        loadItemsByTag();
    }

    public void loadItemsByTag() {
        // The callback can arrive after the fragment has left its activity, in which case
        // getActivity() inside it returns null.
        YJServiceUtil.createService(getActivity()).getItemsByTag(new ItemsCallback());
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.w("tab2", "onActivityCreated");
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
