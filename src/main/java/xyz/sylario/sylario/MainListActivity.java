/*
 * Shows one tag's images in a three-column grid. onCreate reads the tag, sets up the toolbar and
 * an empty adapter, then calls loadImages. loadImages asks the server for that tag and passes the
 * list it picks to showImages, which redraws the grid. The share service is handed to the adapter,
 * and its cells use it to share.
 */
package xyz.sylario.sylario;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import xyz.sylario.sylario.adapter.MainListAdapter;
import xyz.sylario.sylario.db.DBHelper;
import xyz.sylario.sylario.net.YJServiceUtil;
import xyz.sylario.sylario.net.model.ListResponse;
import xyz.sylario.sylario.net.model.MyImages;
import xyz.sylario.sylario.util.MyConfig;
import xyz.sylario.sylario.util.SysTool;

/**
 * The images of one tag (extra "tag"), from the server and stored; the stored ones of that tag
 * when the server cannot be reached.
 */
public class MainListActivity extends AppCompatActivity {
    public UMSocialService shareService;
    String tag;
    GridView gridView;
    MainListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_list);
        // The tag is read before initActionBar, which puts it in the title, and before loadImages,
        // which sends it. A missing extra leaves it null.
        tag = getIntent().getStringExtra("tag");
        shareService = UMServiceFactory.getUMSocialService("com.umeng.share");
        initActionBar();
        // The layout's swipe-refresh view is hidden and the plain grid is shown in its place, so
        // this screen has no pull to refresh.
        findViewById(R.id.swiperefreshlayout).setVisibility(View.GONE);
        gridView = (GridView) findViewById(R.id.gridview);
        gridView.setVisibility(View.VISIBLE);
        // Cell width for three columns, worked out by MyConfig.getWidth from the screen width.
        int itemWidth = MyConfig.getWidth(this, SysTool.getScreenWidth(this), 3);
        // The adapter starts empty and is filled only when the request answers.
        adapter = new MainListAdapter(this, new ArrayList<MyImages.MyImage>(), itemWidth);
        adapter.setSocialService(shareService);
        gridView.setAdapter(adapter);
        loadImages();
    }

    protected void initActionBar() {
        Toolbar actionBar = (Toolbar) findViewById(R.id.actionBar);
        setSupportActionBar(actionBar);
        // The inflated bar view replaces all of the toolbar's children, and zero insets let it
        // span the full width.
        View actionBarView = LayoutInflater.from(this).inflate(R.layout.actionbar, null);
        actionBar.removeAllViews();
        actionBar.addView(actionBarView);
        actionBar.setContentInsetsAbsolute(0, 0);
        // The tv view acts as a back button: a tap closes this screen.
        actionBarView.findViewById(R.id.tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) actionBarView.findViewById(R.id.actionbar_title)).setText(tag);
        actionBarView.findViewById(R.id.tv_common_action_bar_refresh).setVisibility(View.GONE);
        actionBarView.findViewById(R.id.tv_common_action_bar_search).setVisibility(View.GONE);
        actionBarView.findViewById(R.id.tv_common_action_bar_ok).setVisibility(View.GONE);
    }

    protected void loadImages() {
        YJServiceUtil.createService(this).listTag(tag, new Callback<ListResponse>() {
            @Override
            public void success(ListResponse rsp, Response response) {
                // Only errorcode 0 with data counts as success. The data is stored before it is
                // shown, so a later visit without a connection finds it.
                if (rsp.errorcode == 0 && rsp.data != null) {
                    DBHelper.saveAll(rsp.data);
                    showImages(rsp.data);
                } else {
                    // An error answer falls back to the stored rows, the same as a failed request.
                    showImages(DBHelper.queryByTag(tag));
                }
            }

            @Override
            public void failure(RetrofitError error) {
                showImages(DBHelper.queryByTag(tag));
            }
        });
    }

    /**
     * Replaces the adapter's whole list rather than adding to it.
     */
    void showImages(List<MyImages.MyImage> images) {
        adapter.setImages(images);
        adapter.notifyDataSetChanged();
    }
}
