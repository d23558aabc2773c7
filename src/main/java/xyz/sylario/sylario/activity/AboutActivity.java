/*
 * Shows the about screen: a custom bar with a back item and a title, plus a text view that copies
 * a fixed number to the clipboard. onCreate sets the layout, binds the views and sets up the bar,
 * then wires the copy action to both a tap and a long press.
 */
package xyz.sylario.sylario.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.orhanobut.logger.Logger;

import xyz.sylario.sylario.R;
import xyz.sylario.sylario.util.ToastUtil;

public class AboutActivity extends AppCompatActivity
{

    @Bind(R.id.actionBar)
    Toolbar actionBar;
    @Bind(R.id.tv_qq)
    TextView tv_qq;

    private View actionBarView;
    private TextView titleView;

    /**
     * Swaps the toolbar's default content for the shared actionbar layout, then hides its refresh,
     * search and ok items.
     */
    protected void setupActionBar()
    {
        setSupportActionBar(actionBar);
        actionBarView = LayoutInflater.from(this).inflate(R.layout.actionbar, null);
        actionBar.removeAllViews();
        actionBar.addView(actionBarView);
        // Zero insets let the custom layout reach both edges of the toolbar.
        actionBar.setContentInsetsAbsolute(0, 0);
        actionBarView.findViewById(R.id.tv).setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        titleView = ((TextView) actionBarView.findViewById(R.id.actionbar_title));
        titleView.setText("关于 " + getResources().getString(R.string.app_name));

        actionBarView.findViewById(R.id.tv_common_action_bar_refresh).setVisibility(View.GONE);
        actionBarView.findViewById(R.id.tv_common_action_bar_search).setVisibility(View.GONE);
        actionBarView.findViewById(R.id.tv_common_action_bar_ok).setVisibility(View.GONE);
        // An empty BitmapDrawable replaces the right item's background, so it draws none.
        actionBarView.findViewById(R.id.tv_common_action_bar_right).setBackground(new BitmapDrawable());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // Binding must come after setContentView so the views exist, and before setupActionBar,
        // which reads actionBar.
        ButterKnife.bind(this);
        Logger.init(getClass().getSimpleName());

        setupActionBar();
        tv_qq.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

                ClipData clipData = ClipData.newPlainText("QQ", "100000001");
                clipboardManager.setPrimaryClip(clipData);

                ToastUtil.show(AboutActivity.this, "复制QQ号成功，欢迎加入QQ群");

                Logger.d("copy");

            }
        });

        tv_qq.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                // Routes a long press to the tap listener so both gestures copy; returning true
                // consumes the event.
                tv_qq.performClick();
                return true;
            }
        });
    }
}
