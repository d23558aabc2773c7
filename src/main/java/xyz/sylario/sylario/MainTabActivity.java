/*
 * Hosts four sections behind one tab bar. Index 0 is a ViewPager filled by
 * SampleFragmentPagerAdapter, and indexes 1 to 3 are Tab2Fragment, Tab3Fragment and FindFragment,
 * all added once to one container and then shown or hidden by selectTab. The activity is
 * registered with EventBus from onCreate to onDestroy: a QuitEvent refreshes FindFragment's user
 * view and a Tab3Event reloads Tab3Fragment. login runs the social sign-in, stores the user and
 * then asks FindFragment to register it. The share service is public because fragments such as
 * Tab1Fragment read it from here.
 */
package xyz.sylario.sylario;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;

import de.greenrobot.event.EventBus;

import xyz.sylario.sylario.activity.SearchActivity;
import xyz.sylario.sylario.adapter.SampleFragmentPagerAdapter;
import xyz.sylario.sylario.event.QuitEvent;
import xyz.sylario.sylario.event.Tab3Event;
import xyz.sylario.sylario.fragment.FindFragment;
import xyz.sylario.sylario.fragment.Tab2Fragment;
import xyz.sylario.sylario.fragment.Tab3Fragment;
import xyz.sylario.sylario.net.model.UserInfo;
import xyz.sylario.sylario.util.MyLoginUtils;
import xyz.sylario.sylario.util.SharedPreferenceUtil;
import xyz.sylario.sylario.util.ToastUtil;

/**
 * The launcher: a home section with the 最新/热门/随机 pager, and the sections 分类, 收藏 and 我,
 * switched by the tab bar at the bottom.
 */
public class MainTabActivity extends AppCompatActivity {
    public UMSocialService shareService;
    ViewPager viewPager;
    View sectionContainer;
    TextView[] tabViews;
    Tab2Fragment tab2Fragment;
    Tab3Fragment tab3Fragment;
    FindFragment findFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_tab);
        // Set before the pager adapter is created, because Tab1Fragment reads
        // activity.shareService in onActivityCreated.
        shareService = UMServiceFactory.getUMSocialService("com.umeng.share");
        initActionBar();

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // Keeps up to two pages on each side alive, so the pager's pages stay loaded while swiping
        // between them.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(new SampleFragmentPagerAdapter(getSupportFragmentManager(), this, savedInstanceState));
        sectionContainer = findViewById(R.id.fl_section);

        tab2Fragment = Tab2Fragment.newInstance(1);
        tab3Fragment = Tab3Fragment.newInstance(2);
        findFragment = FindFragment.newInstance(3);
        // The three sections are added once to the same container and stay attached. selectTab
        // only shows and hides them, so each keeps its state between switches.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fl_section, tab2Fragment)
                .add(R.id.fl_section, tab3Fragment)
                .add(R.id.fl_section, findFragment)
                .commit();

        // The order of this array is the tab index used by selectTab: home, category, collection,
        // me.
        tabViews = new TextView[]{(TextView) findViewById(R.id.tv_tab_home),
                (TextView) findViewById(R.id.tv_tab_category),
                (TextView) findViewById(R.id.tv_tab_collection),
                (TextView) findViewById(R.id.tv_tab_me)};
        for (int i = 0; i < tabViews.length; i++) {
            // Copied into a final local so that each listener keeps its own index.
            final int index = i;
            tabViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(index);
                }
            });
        }
        // Registered before the first selectTab and unregistered in onDestroy. The
        // onEventMainThread methods receive posted events on the main thread.
        EventBus.getDefault().register(this);
        // Starts on the home pager, which also hides the three sections that were just added.
        selectTab(0);
    }

    protected void initActionBar() {
        Toolbar actionBar = (Toolbar) findViewById(R.id.actionBar);
        setSupportActionBar(actionBar);
        // The default title is hidden because the inflated bar view shows its own.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        View actionBarView = LayoutInflater.from(this).inflate(R.layout.actionbar, null);
        actionBar.removeAllViews();
        actionBar.addView(actionBarView);
        actionBar.setContentInsetsAbsolute(0, 0);
        actionBarView.findViewById(R.id.tv).setVisibility(View.GONE);
        actionBarView.findViewById(R.id.tv_common_action_bar_refresh).setVisibility(View.GONE);
        actionBarView.findViewById(R.id.tv_common_action_bar_ok).setVisibility(View.GONE);
        ((TextView) actionBarView.findViewById(R.id.actionbar_title)).setText(R.string.app_name);
        // Unlike MainListActivity, this bar has no back view. Search opens SearchActivity without
        // a tag extra, so it starts with an empty field.
        actionBarView.findViewById(R.id.tv_common_action_bar_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainTabActivity.this, SearchActivity.class));
            }
        });
    }

    /**
     * 0 is the home pager; 1, 2 and 3 are the 分类, 收藏 and 我 sections.
     */
    public void selectTab(int index) {
        // Index 0 shows the pager and hides the section container; any other index does the
        // reverse.
        viewPager.setVisibility(index == 0 ? View.VISIBLE : View.GONE);
        sectionContainer.setVisibility(index == 0 ? View.GONE : View.VISIBLE);
        // Section i sits at tab index i + 1, so index 2 shows only tab3Fragment and index 0 hides
        // all three. An index outside 0 to 3 hides the pager and every section and selects no tab.
        Fragment[] sections = {tab2Fragment, tab3Fragment, findFragment};
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < sections.length; i++) {
            if (i + 1 == index) {
                transaction.show(sections[i]);
            } else {
                transaction.hide(sections[i]);
            }
        }
        // One commit applies every show and hide together.
        transaction.commit();
        for (int i = 0; i < tabViews.length; i++) {
            // Only the tab at index is marked selected, which drives its selected-state look.
            tabViews[i].setSelected(i == index);
        }
    }

    /**
     * Signs in through the social SDK (WeChat or QQ), stores the user and registers it with the
     * server, which shows it on the profile.
     */
    public void login(boolean weixin) {
        // The flag picks the platform: true is WEIXIN, false is QQ.
        MyLoginUtils.login(this, shareService, weixin ? SHARE_MEDIA.WEIXIN : SHARE_MEDIA.QQ,
                new SocializeListeners.UMAuthListener() {
                    @Override
                    public void onStart(SHARE_MEDIA platform) {
                    }

                    @Override
                    public void onComplete(Bundle value, SHARE_MEDIA platform) {
                        // The user is built from the keys of the auth result bundle. A missing
                        // avatar becomes an empty string, while the uid and nickname may be null.
                        UserInfo user = new UserInfo();
                        user.setUserId(value.getString("uid"));
                        // UserInfo.Platform must have a constant with the same name as the
                        // SHARE_MEDIA value, such as WEIXIN or QQ; otherwise valueOf throws
                        // IllegalArgumentException.
                        user.setPlatform(UserInfo.Platform.valueOf(platform.name()));
                        user.setNickname(value.getString("screen_name"));
                        user.setAvatar(value.getString("profile_image_url", ""));
                        // Stored before FindFragment is asked to register the user.
                        SharedPreferenceUtil.login(MainTabActivity.this, user);
                        findFragment.registerUser();
                    }

                    @Override
                    public void onError(SocializeException e, SHARE_MEDIA platform) {
                        // Errors show a toast; start and cancel do nothing.
                        ToastUtil.show(MainTabActivity.this, "登录失败");
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA platform) {
                    }
                });
    }

    public void onEventMainThread(QuitEvent event) {
        findFragment.updateUserView();
    }

    /**
     * Reloads the section at tab index 2 whenever a Tab3Event is posted.
     */
    public void onEventMainThread(Tab3Event event) {
        tab3Fragment.loadImages();
    }

    @Override
    protected void onDestroy() {
        // Unregistering keeps the bus from holding on to a destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
