/*
 * Robolectric tests of DBHelper's image, tag and upload tables, and of SearchTagUtil's tag
 * suggestions, with no screen involved. Data goes in through DBHelper's save calls, and the
 * asserted counts and orders fix how rows replace each other and how queries sort them.
 */
package xyz.sylario.sylario.browse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import xyz.sylario.sylario.TestServer;
import xyz.sylario.sylario.db.DBHelper;
import xyz.sylario.sylario.db.model.Tags;
import xyz.sylario.sylario.net.model.MyImages;
import xyz.sylario.sylario.util.SearchTagUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static xyz.sylario.sylario.browse.HomePagesTest.image;

/** The rules the browsing jobs rest on: DBHelper's tables, and SearchTagUtil. */
@RunWith(RobolectricTestRunner.class)
public class StoredImagesTest {
    @Before
    public void setUp() throws Exception {
        TestServer.base();
    }

    @Test
    public void imagesReplaceByUrlTagPairsOnceNewestFirstByTag() {
        DBHelper.saveAll(Arrays.asList(image(9, "u9", "t"), image(3, "u3", "t"), image(4, "u4", "s")));
        DBHelper.saveAll(Arrays.asList(image(9, "u9", "t"), image(9, "u9", "s")));
        DBHelper.insertImage(image(12, "u3", "t"));
        assertEquals(3, DBHelper.countImages());
        assertEquals(12, DBHelper.queryLatest(1).get(0).getId());
        List<MyImages.MyImage> t = DBHelper.queryByTag("t");
        assertEquals(1, t.size());
        assertEquals(9, t.get(0).getId());
        List<MyImages.MyImage> s = DBHelper.queryByTag("s");
        assertEquals(4, s.get(0).getId());
        assertEquals(9, s.get(1).getId());
        List<Tags> tags = DBHelper.queryAllTags();
        assertEquals(2, tags.size());

        // The grouped query gives one row per tag, sorted by tag name: s before t.
        List<MyImages.MyImage> grouped = DBHelper.queryAllGroupedByTag();
        assertEquals(2, grouped.size());
        assertEquals("s", grouped.get(0).getTag());
        assertEquals("t", grouped.get(1).getTag());

        DBHelper.deleteByImageId(9);
        assertEquals(1, DBHelper.queryByTag("t").size());
        assertEquals(2, DBHelper.queryAllTags().size());
    }

    @Test
    public void aFailedSaveRollsBackTheBatchAndUploadsMatchOnAllFields() {
        try {
            // A null in the batch throws NullPointerException. The zero counts that follow show
            // that the valid first image was not kept either, so saveAll writes all or nothing.
            DBHelper.saveAll(Arrays.asList(image(1, "u1", "t"), null));
            fail();
        } catch (NullPointerException expected) {
        }
        assertEquals(0, DBHelper.countImages());
        assertEquals(0, DBHelper.queryAllTags().size());

        // uploadExists matches only when all three values equal the saved ones; changing any one
        // of them gives false.
        DBHelper.saveUpload(10, "m", 1);
        assertTrue(DBHelper.uploadExists(10, "m", 1));
        assertFalse(DBHelper.uploadExists(11, "m", 1));
        assertFalse(DBHelper.uploadExists(10, "x", 1));
        assertFalse(DBHelper.uploadExists(10, "m", 2));
    }

    @Test
    public void tagSuggestionsByPrefixAndByScore() {
        SearchTagUtil.setTagList(Arrays.asList("abd", "abc", "b", "haha", "哈哈", "hahaxx", "ha", "哈哈哈", "哈", "猫"));
        // When the query is not a tag, it heads the list, followed by the tags it prefixes in
        // sorted order: abc comes before abd, though abd was set first. For abc, which is a tag,
        // only abc comes back.
        assertEquals(Arrays.asList("ab", "abc", "abd"), SearchTagUtil.getSimilarTag("ab"));
        assertEquals(Arrays.asList("abc"), SearchTagUtil.getSimilarTag("abc"));
        // getSimilarTag2 puts the exact match first, mixes Latin and CJK entries, and drops the
        // unrelated tags.
        assertEquals(Arrays.asList("haha", "哈哈", "hahaxx", "ha", "哈哈哈"), SearchTagUtil.getSimilarTag2("haha"));
    }
}
