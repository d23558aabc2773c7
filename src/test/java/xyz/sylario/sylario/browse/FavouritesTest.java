/*
 * Robolectric tests, with native graphics, of the long-press menu on a tag's image grid: adding
 * and removing a favourite, and saving the cached image to external storage. Each test seeds the
 * server through BrowseFixtures, opens screens with Robolectric.buildActivity, and polls with
 * waitFor while the app loads. The first test points the sylario.api system property at an
 * unreachable address for part of its run. setUp records the property's value and tearDown writes
 * it back, so later tests reach the test server again.
 */
package xyz.sylario.sylario.browse;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.request.ImageRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;

import xyz.sylario.sylario.MainListActivity;
import xyz.sylario.sylario.MainTabActivity;
import xyz.sylario.sylario.R;
import xyz.sylario.sylario.TestServer;
import xyz.sylario.sylario.activity.CollectionActivity;
import xyz.sylario.sylario.fragment.Tab1Fragment;
import xyz.sylario.sylario.fragment.Tab3Fragment;
import xyz.sylario.sylario.util.FrescoUtils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static xyz.sylario.sylario.browse.BrowseFixtures.approvedImage;
import static xyz.sylario.sylario.browse.BrowseFixtures.waitFor;

/** Favourites and save to phone, from the long-press menu of a tag's images. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FavouritesTest {
    /**
     * Value of sylario.api before the test, written back in tearDown.
     */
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
     * Opens the tag's image list and waits until exactly one cell shows, so a tag used here must
     * have a single approved image on the server.
     */
    static GridView tagGrid(String tag) throws Exception {
        MainListActivity list = Robolectric.buildActivity(MainListActivity.class,
                new Intent().putExtra("tag", tag)).setup().get();
        final GridView grid = (GridView) list.findViewById(R.id.gridview);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return grid.getChildCount() == 1;
            }
        });
        return grid;
    }

    /**
     * Long-presses the first cell's image view and returns the last AlertDialog shown. If the long
     * press shows none, an earlier dialog would come back.
     */
    static AlertDialog longPress(GridView grid) {
        grid.getChildAt(0).findViewById(R.id.simpleDraweeView).performLongClick();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void favouriteShowsInBothListsAndUnfavouriteEmptiesThem() throws Exception {
        approvedImage("a favourite", "fav");
        final MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        final RecyclerView latest = (RecyclerView) HomePagesTest.page(tabs, Tab1Fragment.class).findViewById(R.id.recyclerView);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return latest.getAdapter().getItemCount() > 0;
            }
        });
        // Tab index 2 shows Tab3Fragment; with no favourites yet, its empty view must become
        // visible.
        tabs.selectTab(2);
        final View tab3 = HomePagesTest.page(tabs, Tab3Fragment.class);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return tab3.findViewById(R.id.rl_empty).getVisibility() == View.VISIBLE;
            }
        });
        // The controller is kept so the screen can be destroyed at the end and its EventBus
        // registration checked.
        ActivityController<CollectionActivity> controller = Robolectric.buildActivity(CollectionActivity.class).setup();
        CollectionActivity collection = controller.get();
        final View empty = collection.findViewById(R.id.rl_empty);
        assertEquals(View.VISIBLE, empty.getVisibility());

        // Menu item 1 is the favourite action; its label and the toast that follows are checked
        // against the app's strings.
        AlertDialog menu = longPress(tagGrid("fav"));
        assertEquals("收藏表情", Shadows.shadowOf(menu).getItems()[1].toString());
        Shadows.shadowOf(menu).clickOnItem(1);
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        final GridView collectionGrid = (GridView) collection.findViewById(R.id.gridview);
        // One wait covers both favourites views already open, the CollectionActivity grid and the
        // third tab, each showing the new favourite and hiding its empty view.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return collectionGrid.getChildCount() == 1 && empty.getVisibility() == View.GONE
                        && ((GridView) tab3.findViewById(R.id.gridview)).getAdapter().getCount() == 1
                        && tab3.findViewById(R.id.rl_empty).getVisibility() == View.GONE;
            }
        });

        // On the favourites grid, the same item 1 becomes the remove action.
        menu = longPress(collectionGrid);
        assertEquals("取消收藏", Shadows.shadowOf(menu).getItems()[1].toString());
        Shadows.shadowOf(menu).clickOnItem(1);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return empty.getVisibility() == View.VISIBLE
                        && tab3.findViewById(R.id.rl_empty).getVisibility() == View.VISIBLE;
            }
        });
        // gone for good, though the offline store keeps it
        System.setProperty("sylario.api", "http://127.0.0.1:1/app.php");
        // Port 1 is unreachable, so this tagGrid must get its single cell from stored data; the
        // next tagGrid runs against the real server.
        tagGrid("fav");
        System.setProperty("sylario.api", api);
        tagGrid("fav");
        // A fresh CollectionActivity is built so the check reads the favourites anew, not from the
        // screen that was already open.
        assertEquals(View.VISIBLE, Robolectric.buildActivity(CollectionActivity.class).setup().get()
                .findViewById(R.id.rl_empty).getVisibility());
        // The add-favourites link on the empty third tab must bring the view pager back into view.
        tab3.findViewById(R.id.tv_addCollection).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return tabs.findViewById(R.id.viewpager).getVisibility() == View.VISIBLE;
            }
        });
        // closed, the screen no longer listens for changes
        controller.destroy();
        assertFalse(EventBus.getDefault().isRegistered(collection));
    }

    @Test
    public void saveCopiesTheCachedImageAndTellsTheMediaStore() throws Exception {
        final String url = approvedImage("to save", "save");
        GridView grid = tagGrid("save");
        // Puts the image into Fresco's disk cache, which the save action copies from; the wait
        // polls until FrescoUtils finds the cached file.
        Fresco.getImagePipeline().prefetchToDiskCache(ImageRequest.fromUri(url), null);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return FrescoUtils.getCachedImageOnDisk(Uri.parse(url)) != null;
            }
        });
        // Menu item 0 is the save action.
        Shadows.shadowOf(longPress(grid)).clickOnItem(0);
        // The file is named after the last path segment of the url, under sylario/ on external
        // storage; base/files/x.png gives sylario/x.png.
        final String name = url.substring(url.lastIndexOf('/') + 1);
        final File saved = new File(Environment.getExternalStorageDirectory(), "sylario/" + name);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "保存成功!".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // The saved bytes must equal what the server returns for the same url.
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(in.readAllBytes(), Files.readAllBytes(saved.toPath()));
        }
        // The last broadcast sent must be a media-scanner scan request whose data path is the
        // saved file.
        List<Intent> broadcasts = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, broadcasts.get(broadcasts.size() - 1).getAction());
        assertEquals(saved.getAbsolutePath(), broadcasts.get(broadcasts.size() - 1).getData().getPath());

        // Once the image is evicted from Fresco's caches, save has no cached file to copy, and
        // must show the retry toast instead.
        Fresco.getImagePipeline().evictFromCache(Uri.parse(url));
        Shadows.shadowOf(longPress(grid)).clickOnItem(0);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "请重试!".equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }
}
