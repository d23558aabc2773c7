/*
 * Robolectric tests of MainTabActivity's pager pages (latest, hot tags, categories and random) and
 * of MainListActivity. They run against the test server and also against data stored through
 * DBHelper, with sylario.api pointed at an unreachable port. page finds a page's view by fragment
 * class among the attached fragments, and pullToRefresh calls a SwipeRefreshLayout's listener
 * directly through reflection. Polling goes through BrowseFixtures.waitFor, and setUp and tearDown
 * keep sylario.api as it was for other tests. image builds a MyImage of fixed size for seeding the
 * database.
 */
package xyz.sylario.sylario.browse;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import xyz.sylario.sylario.MainListActivity;
import xyz.sylario.sylario.MainTabActivity;
import xyz.sylario.sylario.R;
import xyz.sylario.sylario.TestServer;
import xyz.sylario.sylario.activity.SearchActivity;
import xyz.sylario.sylario.adapter.ItemByTagAdapter;
import xyz.sylario.sylario.adapter.MainListAdapter;
import xyz.sylario.sylario.adapter.Tab1StaggerredAdapter;
import xyz.sylario.sylario.db.DBHelper;
import xyz.sylario.sylario.fragment.HotTagFragment;
import xyz.sylario.sylario.fragment.RandomFragment;
import xyz.sylario.sylario.fragment.Tab1Fragment;
import xyz.sylario.sylario.net.model.MyImages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static xyz.sylario.sylario.browse.BrowseFixtures.approvedImage;
import static xyz.sylario.sylario.browse.BrowseFixtures.waitFor;

/** Latest, hot tags, random (pager pages of MainTabActivity), and the offline fallbacks. */
@RunWith(RobolectricTestRunner.class)
public class HomePagesTest {
    String api;

    @Before
    public void setUp() throws Exception {
        TestServer.base();
        api = System.getProperty("sylario.api");
    }

    @After
    public void tearDown() {
        System.setProperty("sylario.api", api);
    }

    /**
     * Returns the view of the first attached fragment of the given class. That view is null if the
     * fragment has none yet, and an AssertionError naming the class is thrown when no fragment
     * matches. Other test classes use this too.
     */
    static View page(MainTabActivity activity, Class<?> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError(type.getName());
    }

    /**
     * SwipeRefreshLayout keeps its listener in the private mListener field. Calling onRefresh on
     * it runs the app's refresh path with no swipe gesture, and without the layout turning its
     * spinner on.
     */
    static void pullToRefresh(View view) throws Exception {
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(view.findViewById(R.id.swiperefreshlayout))).onRefresh();
    }

    @Test
    public void latestNewestOnTopStoredAndOlderAtTheEnd() throws Exception {
        // At least 22 images carry the latest tag, more than the 20 the first load is expected to
        // show, so scrolling later has an older page to fetch.
        for (int i = 0; i < 21; i++) {
            approvedImage("latest " + i, "latest");
        }
        final String newest = approvedImage("newest", "latest");
        MainTabActivity activity = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        final RecyclerView grid = (RecyclerView) page(activity, Tab1Fragment.class).findViewById(R.id.recyclerView);
        final Tab1StaggerredAdapter adapter = (Tab1StaggerredAdapter) grid.getAdapter();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return adapter.images.size() == 20;
            }
        });
        // The newest image is first on screen and also newest in the local store, showing that the
        // load was saved.
        assertEquals(newest, adapter.images.get(0).getImage_url());
        assertEquals(newest, DBHelper.queryLatest(1).get(0).getImage_url());
        // Ids fall from top to bottom: the first item's id is larger than the twentieth's.
        assertTrue(adapter.images.get(0).getId() > adapter.images.get(19).getId());

        final String newer = approvedImage("newer", "latest");
        // A refresh must put the one new image on top and keep the 20 already shown, so 20 + 1 =
        // 21.
        pullToRefresh(page(activity, Tab1Fragment.class));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return adapter.images.size() == 21;
            }
        });
        assertEquals(newer, adapter.images.get(0).getImage_url());

        // Scrolling to the last of the 21 must load another page, whose first item has a smaller
        // id than the last one shown.
        final int lastId = adapter.images.get(20).getId();
        grid.smoothScrollToPosition(20);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return adapter.images.size() > 21;
            }
        });
        assertTrue(adapter.images.get(21).getId() < lastId);
    }

    @Test
    public void hotTagChipOpensSearchAndRandomFillsAndRefreshes() throws Exception {
        approvedImage("hot one", "hottag");
        approvedImage("hot two", "hottag");
        MainTabActivity activity = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        final ViewGroup chips = (ViewGroup) page(activity, HotTagFragment.class).findViewById(R.id.flowLayout);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return chips.getChildCount() > 0;
            }
        });
        // Keeps the last chip whose text is hottag; if none matches, chip stays null and
        // performClick throws.
        TextView chip = null;
        for (int i = 0; i < chips.getChildCount(); i++) {
            TextView t = (TextView) chips.getChildAt(i).findViewById(R.id.tv_tag);
            chip = "hottag".equals(t.getText().toString()) ? t : chip;
        }
        chip.performClick();
        // The click must start SearchActivity with the chip's tag as the tag extra.
        Intent search = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("hottag", search.getStringExtra("tag"));
        // detached and attached again, as a pager does with pages beyond its limit: the chips again
        final int count = chips.getChildCount();
        Fragment hot = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            hot = f instanceof HotTagFragment ? f : hot;
        }
        // commitNow runs each transaction at once, so the old view is torn down and a new one
        // created before flowLayout is looked up again on the new view.
        activity.getSupportFragmentManager().beginTransaction().detach(hot).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(hot).commitNow();
        final ViewGroup again = (ViewGroup) hot.getView().findViewById(R.id.flowLayout);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return again.getChildCount() == count;
            }
        });

        View random = page(activity, RandomFragment.class);
        final RecyclerView grid = (RecyclerView) random.findViewById(R.id.recyclerView);
        // The random page starts with its grid hidden; a click on the empty view must show the
        // grid at once and start loading.
        assertEquals(View.GONE, grid.getVisibility());
        random.findViewById(R.id.empty_view).performClick();
        assertEquals(View.VISIBLE, grid.getVisibility());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return grid.getAdapter().getItemCount() > 1;
            }
        });
        // The adapter's list object before the refresh. The refresh counts as done once the
        // adapter holds a different list object, compared by identity. After that the spinner must
        // be off, although pullToRefresh never turned it on.
        final List<MyImages.MyImage> loaded = ((Tab1StaggerredAdapter) grid.getAdapter()).images;
        pullToRefresh(random);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((Tab1StaggerredAdapter) grid.getAdapter()).images != loaded;
            }
        });
        assertFalse(((SwipeRefreshLayout) random.findViewById(R.id.swiperefreshlayout)).isRefreshing());
    }

    @Test
    public void withoutTheServerStoredImagesShowAndRandomToasts() throws Exception {
        // Three stored images, ids 5, 6 and 7 under two tags, with urls on an unreachable port,
        // fill the offline store before the API is pointed at port 1.
        MyImages.MyImage a = image(5, "http://127.0.0.1:1/files/a.png", "cats");
        MyImages.MyImage b = image(6, "http://127.0.0.1:1/files/b.png", "dogs");
        MyImages.MyImage c = image(7, "http://127.0.0.1:1/files/c.png", "cats");
        DBHelper.saveAll(Arrays.asList(a, b, c));
        System.setProperty("sylario.api", "http://127.0.0.1:1/app.php");
        final MainTabActivity activity = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        final Tab1StaggerredAdapter latest = (Tab1StaggerredAdapter) ((RecyclerView) page(activity, Tab1Fragment.class)
                .findViewById(R.id.recyclerView)).getAdapter();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Latest falls back to the 3 stored images, highest id (7) first.
                return latest.images.size() == 3;
            }
        });
        assertEquals(7, latest.images.get(0).getId());

        // Tab 1 is categories: offline, its grid must come from stored data with one entry per
        // tag, 2 here (cats and dogs).
        activity.selectTab(1);
        final GridView categories = (GridView) page(activity, xyz.sylario.sylario.fragment.Tab2Fragment.class).findViewById(R.id.gridview);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return categories.getAdapter() instanceof ItemByTagAdapter && categories.getAdapter().getCount() == 2;
            }
        });

        View random = page(activity, RandomFragment.class);
        random.findViewById(R.id.empty_view).performClick();
        final SwipeRefreshLayout refresh = (SwipeRefreshLayout) random.findViewById(R.id.swiperefreshlayout);
        // setRefreshing does not call the listener, so the spinner must go off and the failure
        // toast appear from the load that the empty-view click started.
        refresh.setRefreshing(true);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !refresh.isRefreshing();
            }
        });
        assertEquals("刷新失败，请重试", ShadowToast.getTextOfLatestToast());
        // Clearing the toasts makes the next wait prove that the pulled refresh shows a toast of
        // its own.
        ShadowToast.reset();
        pullToRefresh(random);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });

        // Offline, the cats list must show both stored cats images, id 7 first.
        final MainListActivity list = Robolectric.buildActivity(MainListActivity.class,
                new Intent().putExtra("tag", "cats")).setup().get();
        final GridView grid = (GridView) list.findViewById(R.id.gridview);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return grid.getAdapter().getCount() == 2;
            }
        });
        assertEquals(7, ((MainListAdapter) grid.getAdapter()).getImage(0).getId());
    }

    /**
     * Builds an image 60 by 40 with one frame; StoredImagesTest uses it too.
     */
    static MyImages.MyImage image(int id, String url, String tag) {
        MyImages.MyImage image = new MyImages.MyImage();
        image.setId(id);
        image.setImage_url(url);
        image.setImage_width(60);
        image.setImage_height(40);
        image.setImage_frames(1);
        image.setTag(tag);
        return image;
    }
}
