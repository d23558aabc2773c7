/*
 * Drives the full-screen viewer through one long scenario under Robolectric with native graphics:
 * three served images, paging, thumbs-up, edit, share, the long-press menu, ignoring and a retry
 * on an uncached image. Server-side effects are checked by polling ViewerFixtures.search until the
 * expected JSON appears, because they arrive asynchronously. Share calls are counted against a
 * baseline open count, and pages are looked up by their pager position rather than by child order.
 */
package xyz.sylario.sylario;

import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.umeng.socialize.controller.UMServiceFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import xyz.sylario.sylario.activity.EditNewActivity;
import xyz.sylario.sylario.activity.FullscreenActivity;
import xyz.sylario.sylario.net.model.MyImages;
import xyz.sylario.sylario.net.model.UserInfo;
import xyz.sylario.sylario.util.SharedPreferenceUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FullscreenActivityTest {
    @Before
    public void setUp() throws Exception {
        TestServer.base();
    }

    @Test
    public void pagesThumbsEditsSavesAndAdminIgnores() throws Exception {
        // An admin userId plus stored id 1 make the activity's admin check succeed, which the
        // ignore button relies on later.
        UserInfo admin = new UserInfo();
        admin.setUserId("admin");
        SharedPreferenceUtil.login(RuntimeEnvironment.getApplication(), admin);
        SharedPreferenceUtil.setId(RuntimeEnvironment.getApplication(), 1);
        // The last three arguments match the width, height and frames that the edit extras report:
        // 40, 30 and 1 for this PNG.
        final MyImages.MyImage first = ViewerFixtures.serve(ViewerFixtures.png(40, 30), "png", 40, 30, 1);
        MyImages.MyImage gif = ViewerFixtures.serve(ViewerFixtures.gif(), "gif", 40, 30, 3);
        MyImages.MyImage missing = ViewerFixtures.serve(ViewerFixtures.png(40, 30), "png", 40, 30, 1);
        // The suffixed URL leads nowhere, so this image never gets a cached file; the last step
        // relies on that.
        missing.setImage_url(missing.getImage_url() + "-gone.png");
        ArrayList<MyImages.MyImage> images = new ArrayList<>();
        images.add(first);
        images.add(gif);
        images.add(missing);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FullscreenActivity.class)
                .putExtra("images", images).putExtra("pos", 1);
        FullscreenActivity activity = Robolectric.buildActivity(FullscreenActivity.class, intent).setup().get();
        final ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        assertNotNull(activity.findViewById(R.id.adView));
        // isAdmin answers: the pages are rebuilt with 屏蔽, still at pos
        final View page = ViewerFixtures.waitFor(new Callable<View>() {
            public View call() {
                for (int i = 0; i < pager.getChildCount(); i++) {
                    View child = pager.getChildAt(i);
                    if (child.findViewById(R.id.tv_ignore).getVisibility() == View.VISIBLE) return child;
                }
                return null;
            }
        });
        assertEquals(1, pager.getCurrentItem());
        // The rebuild must keep pos 1 and all three pages.
        assertEquals(3, pager.getAdapter().getCount());

        pager.setCurrentItem(0);
        View firstPage = pageShowing(pager, 0);
        TextView thumb = (TextView) firstPage.findViewById(R.id.tv_thumb);
        // The count updates on screen at once, from 0 to 1; the server copy is then polled for
        // thumb 1 under the image's tag.
        thumb.performClick();
        assertEquals("1", thumb.getText().toString());
        ViewerFixtures.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return ViewerFixtures.search(first.getTag()).contains("\"thumb\":1");
            }
        });

        // edit: the cached file goes into sylario_make and EditNewActivity gets its extras
        ViewerFixtures.cache(first);
        firstPage.findViewById(R.id.tv_edit).performClick();
        Intent edit = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(EditNewActivity.class.getName(), edit.getComponent().getClassName());
        String name = edit.getStringExtra("path");
        // The path extra is only a file name, resolved against sylario_make on external storage.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "sylario_make/" + name).length() > 0);
        assertEquals(40, edit.getIntExtra("width", 0));
        assertEquals(30, edit.getIntExtra("height", 0));
        assertEquals(1, edit.getIntExtra("frames", 0));

        // The share service persists across calls, so counts are compared to this baseline: one
        // open for the button, one more for the menu's share.
        int opened = UMServiceFactory.getUMSocialService("com.umeng.share").openCount;
        firstPage.findViewById(R.id.tv_share).performClick();
        assertEquals(opened + 1, UMServiceFactory.getUMSocialService("com.umeng.share").openCount);

        // long press: save, favourite, share
        firstPage.findViewById(R.id.simpleDraweeView).performLongClick();
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // Saving finishes asynchronously, so the test waits for a file under sylario named after
        // the last segment of the image URL.
        ViewerFixtures.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return new File(Environment.getExternalStorageDirectory(), "sylario/" + new File(first.getImage_url()).getName()).exists();
            }
        });
        // Index 0 assumes the media scan is the first broadcast this test causes.
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Shadows.shadowOf(RuntimeEnvironment.getApplication())
                .getBroadcastIntents().get(0).getAction());
        firstPage.findViewById(R.id.simpleDraweeView).performLongClick();
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        firstPage.findViewById(R.id.simpleDraweeView).performLongClick();
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals(opened + 2, UMServiceFactory.getUMSocialService("com.umeng.share").openCount);

        // ignore: thumb then ignore reach the server, the image leaves the lists
        firstPage.findViewById(R.id.tv_ignore).performClick();
        ViewerFixtures.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return !ViewerFixtures.search(first.getTag()).contains("\"id\"");
            }
        });

        // not cached yet: edit asks to retry
        pager.setCurrentItem(2);
        pageShowing(pager, 2).findViewById(R.id.tv_edit).performClick();
        assertEquals("请重试!", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    /**
     * Finds the page at an adapter position. Child order need not follow positions, so after
     * idling the main looper lets the pager lay out its pages, the private LayoutParams.position
     * field is read by reflection. Throws AssertionError when that page is not attached.
     */
    static View pageShowing(ViewPager pager, int pos) throws Exception {
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        java.lang.reflect.Field position = ViewPager.LayoutParams.class.getDeclaredField("position");
        position.setAccessible(true);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (position.getInt(pager.getChildAt(i).getLayoutParams()) == pos) return pager.getChildAt(i);
        }
        throw new AssertionError("no page " + pos);
    }
}
