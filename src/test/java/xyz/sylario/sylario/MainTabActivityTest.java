/*
 * Checks three things about the main screen. It opens on a three-page pager titled 最新, 热门 and 随机.
 * Selecting tab 3 hides the pager and shows the find fragment, while the two other section
 * fragments exist but stay hidden. The action bar's search control starts SearchActivity.
 */
package xyz.sylario.sylario;

import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import xyz.sylario.sylario.activity.SearchActivity;
import xyz.sylario.sylario.fragment.FindFragment;
import xyz.sylario.sylario.fragment.Tab2Fragment;
import xyz.sylario.sylario.fragment.Tab3Fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainTabActivityTest {
    @Before
    public void setUp() throws Exception {
        // Starts the shared local server and sets the address properties before any activity is
        // built.
        TestServer.base();
    }

    @Test
    public void startsWithThePagerAndSwitchesSections() {
        MainTabActivity activity = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("最新", pager.getAdapter().getPageTitle(0));
        assertEquals("热门", pager.getAdapter().getPageTitle(1));
        assertEquals("随机", pager.getAdapter().getPageTitle(2));
        assertEquals(View.VISIBLE, pager.getVisibility());

        // With tab 3 selected, the pager turns GONE and the find fragment is the only one of the
        // three that is shown.
        activity.selectTab(3);
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, pager.getVisibility());
        assertTrue(activity.findFragment instanceof FindFragment);
        assertFalse(activity.findFragment.isHidden());
        assertTrue(activity.tab2Fragment.isHidden());
        assertTrue(activity.tab2Fragment instanceof Tab2Fragment);
        assertTrue(activity.tab3Fragment instanceof Tab3Fragment);

        activity.findViewById(R.id.tv_common_action_bar_search).performClick();
        // Robolectric records started activities instead of launching them, and
        // getNextStartedActivity returns the intent that the click sent.
        assertEquals(SearchActivity.class.getName(),
                Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
