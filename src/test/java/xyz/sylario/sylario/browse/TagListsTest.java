/*
 * Robolectric tests of browsing by tag against the test server: the categories page of
 * MainTabActivity, MainListActivity showing one tag's images, and SearchActivity matching a tag
 * extra or typed words. Each test seeds approved images through BrowseFixtures.approvedImage,
 * builds the screen, and polls with waitFor until the load lands. It then checks the started
 * intents, adapter contents or rows stored by DBHelper.
 */
package xyz.sylario.sylario.browse;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import xyz.sylario.sylario.MainListActivity;
import xyz.sylario.sylario.MainTabActivity;
import xyz.sylario.sylario.R;
import xyz.sylario.sylario.TestServer;
import xyz.sylario.sylario.activity.FullscreenActivity;
import xyz.sylario.sylario.activity.SearchActivity;
import xyz.sylario.sylario.adapter.ItemByTagAdapter;
import xyz.sylario.sylario.adapter.MainListAdapter;
import xyz.sylario.sylario.adapter.SearchAdapter;
import xyz.sylario.sylario.db.DBHelper;
import xyz.sylario.sylario.fragment.Tab2Fragment;
import xyz.sylario.sylario.net.model.MyImages;

import static org.junit.Assert.assertEquals;
import static xyz.sylario.sylario.browse.BrowseFixtures.approvedImage;
import static xyz.sylario.sylario.browse.BrowseFixtures.waitFor;

/** Categories, one tag's images, search. */
@RunWith(RobolectricTestRunner.class)
public class TagListsTest {
    @Before
    public void setUp() throws Exception {
        TestServer.base();
    }

    @Test
    public void categoriesStoredAndOpenTheTagsImages() throws Exception {
        approvedImage("one category", "category");
        final MainTabActivity activity = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        activity.selectTab(1);
        final GridView grid = (GridView) HomePagesTest.page(activity, Tab2Fragment.class).findViewById(R.id.gridview);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return grid.getAdapter() instanceof ItemByTagAdapter && grid.getChildCount() > 0;
            }
        });
        // Finds the category cell by the tag of its adapter item, not by a fixed position; pos
        // ends at the last matching index, or -1 when none matches.
        int pos = -1;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if ("category".equals(((MyImages.MyImage) grid.getAdapter().getItem(i)).getTag())) {
                pos = i;
            }
        }
        // The item click must start MainListActivity with that category's tag as the extra.
        grid.performItemClick(null, pos, pos);
        Intent intent = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(MainListActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("category", intent.getStringExtra("tag"));
        // Opening categories must also store the category's image locally; the wait allows that
        // write to finish.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return DBHelper.queryByTag("category").size() == 1;
            }
        });
    }

    @Test
    public void aTagsImagesTitledStoredAndOpenFullScreen() throws Exception {
        approvedImage("older", "tagged");
        // The newer image carries two tags and must still appear once in this tag's list.
        final String newer = approvedImage("newer", "tagged", "other");
        MainListActivity activity = Robolectric.buildActivity(MainListActivity.class,
                new Intent().putExtra("tag", "tagged")).setup().get();
        // The tag extra is the action-bar title before anything loads.
        assertEquals("tagged", ((TextView) activity.findViewById(R.id.actionbar_title)).getText().toString());
        final GridView grid = (GridView) activity.findViewById(R.id.gridview);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return grid.getChildCount() == 2;
            }
        });
        // The second-approved image heads the grid, newest first, and both images are stored under
        // the tag.
        assertEquals(newer, ((MainListAdapter) grid.getAdapter()).getImage(0).getImage_url());
        assertEquals(2, DBHelper.queryByTag("tagged").size());
        // Tapping the second cell must open full screen with pos 1, the tapped index.
        grid.getChildAt(1).findViewById(R.id.simpleDraweeView).performClick();
        Intent intent = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(FullscreenActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("pos", -1));
    }

    @Test
    public void searchesTheExtraTagAndTypedWordsHighlighted() throws Exception {
        approvedImage("A searchme Card", "findme");
        approvedImage("typed words", "other");
        // The extra's case differs from the description, and the image is tagged findme, so the
        // match comes from the description regardless of case.
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class,
                new Intent().putExtra("tag", "Searchme")).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.lv_search);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getChildCount() == 1;
            }
        });
        Spanned desc = (Spanned) ((TextView) list.getChildAt(0).findViewById(R.id.tv_desc)).getText();
        // The description shows lowercased, and the highlight covers the matched word: searchme
        // starts at index 2 of "a searchme card" and ends at 10, which is 2 + 8 letters.
        assertEquals("a searchme card", desc.toString());
        ForegroundColorSpan span = desc.getSpans(0, desc.length(), ForegroundColorSpan.class)[0];
        assertEquals(2, desc.getSpanStart(span));
        assertEquals(10, desc.getSpanEnd(span));

        EditText input = (EditText) activity.findViewById(R.id.et_search);
        // Typed text replaces the extra's results, so only the image described "typed words" must
        // remain.
        input.setText("typed");
        activity.findViewById(R.id.tv_search).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((SearchAdapter) list.getAdapter()).getCount() == 1
                        && "typed words".equals(((MyImages.MyImage) list.getAdapter().getItem(0)).getDescription());
            }
        });

        // Whitespace-only input must show the prompt toast at once, checked with no looper step in
        // between.
        input.setText("  ");
        activity.findViewById(R.id.tv_search).performClick();
        assertEquals("请输入要搜索的内容", ShadowToast.getTextOfLatestToast());
    }
}
