/*
 * Shows the saved favourites as a grid with share support and keeps that grid current. onCreate
 * binds the views, registers with EventBus and calls init, which sets up the custom toolbar and
 * then runs loadCollection. That query-and-rebind step runs again whenever a Tab3Event arrives,
 * and onDestroy unregisters. The adapter and itemWidth are rebuilt on each load instead of being
 * updated in place.
 */
package xyz.sylario.sylario.activity;

import android.app.ProgressDialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.activeandroid.util.Log;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import xyz.sylario.sylario.R;
import xyz.sylario.sylario.adapter.MainListAdapter;
import xyz.sylario.sylario.db.DBHelper;
import xyz.sylario.sylario.event.Tab3Event;
import xyz.sylario.sylario.net.model.MyImages;
import xyz.sylario.sylario.util.MyConfig;
import xyz.sylario.sylario.util.SysTool;

public class CollectionActivity extends AppCompatActivity {
    private ProgressDialog progressDialog;
    @Bind(R.id.gridview)
    GridView gridView;
    private int itemWidth;

    @Bind(R.id.rl_empty)
    RelativeLayout rl_empty;
    @Bind(R.id.actionBar)
    public Toolbar actionBar;
    /**
     * Share service created once in onCreate and handed to every adapter built after that.
     */
    public UMSocialService shareService;
    private View actionBarView;
    private TextView titleView;
    private LayoutInflater inflater;
    private MainListAdapter adapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection);
        ButterKnife.bind(this);
        // Registered for Tab3Event so the grid reloads when the collection changes, until
        // onDestroy.
        EventBus.getDefault().register(this);
        shareService = UMServiceFactory.getUMSocialService("com.umeng.share");
        init();
    }

    protected void initActionBar() {
        setSupportActionBar(actionBar);
        inflater = LayoutInflater.from(CollectionActivity.this);
        actionBarView = inflater.inflate(R.layout.actionbar, null);

        // The Toolbar's own children are removed so only the inflated custom bar remains. Zero
        // content insets let it span the full width.
        actionBar.removeAllViews();
        actionBar.addView(actionBarView);
        actionBar.setContentInsetsAbsolute(0, 0);
        // The tv view acts as a back button: clicking it finishes this activity.
        actionBarView.findViewById(R.id.tv)
                .setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        CollectionActivity.this.finish();
                    }
                });
        titleView = ((TextView) actionBarView.findViewById(R.id.actionbar_title));
        titleView.setText("收藏");
        // The refresh, search and ok controls are hidden on this screen. The right slot's
        // background is replaced by an empty BitmapDrawable.
        actionBarView.findViewById(R.id.tv_common_action_bar_refresh)
                .setVisibility(View.GONE);
        actionBarView.findViewById(R.id.tv_common_action_bar_search)
                .setVisibility(View.GONE);
        actionBarView.findViewById(R.id.tv_common_action_bar_ok)
                .setVisibility(View.GONE);
        actionBarView.findViewById(R.id.tv_common_action_bar_right).setBackground(new BitmapDrawable());
    }


    private void init() {
        initActionBar();
        loadCollection();
    }

    protected void initEmptyAdapter() {
        itemWidth = MyConfig.getWidth(this, SysTool.getScreenWidth(this), 3);
        List<MyImages.MyImage> emptyList = new ArrayList<MyImages.MyImage>();
        adapter = new MainListAdapter(this, emptyList, itemWidth);
        adapter.setSocialService(shareService);
        adapter.notifyDataSetChanged();
    }


    /**
     * Passes 500 to DBHelper.queryRecent and builds a fresh adapter in favourite mode with
     * long-click handling. It attaches that adapter to the grid and shows rl_empty only when the
     * list is empty.
     */
    public void loadCollection() {
        List<MyImages.MyImage> favourites = DBHelper.queryRecent(500);
        itemWidth = MyConfig.getWidth(this, SysTool.getScreenWidth(this), 3);
        adapter = new MainListAdapter(this, favourites, itemWidth, true);
        adapter.setSocialService(shareService);
        adapter.useFavoriteLongClick();

        gridView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        if (favourites.size() == 0) {
            rl_empty.setVisibility(View.VISIBLE);
        } else {
            rl_empty.setVisibility(View.GONE);
        }
    }


    /**
     * EventBus delivers this on the main thread, which loadCollection needs because it changes
     * views. The event's tab value is only logged.
     */
    public void onEventMainThread(Tab3Event event) {
        Log.w("onEventMainThread", "onEventMainThread收到了消息：" + event.getTab());
        loadCollection();
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops further Tab3Event deliveries to this activity
        // and lets EventBus drop its reference to it.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
