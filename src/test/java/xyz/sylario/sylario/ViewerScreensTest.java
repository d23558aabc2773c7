/*
 * Exercises the image viewer screens with native graphics, so real bitmaps are decoded and drawn.
 * PreviewActivity and Fullscreen2Activity size the picture to the screen width and center it, and
 * their long-press menus save, share or collect it. ClipActivity builds a torn bitmap from a red
 * and blue PNG. The delete helpers of two viewer classes remove whole folder trees. Test files are
 * written to Robolectric's external storage directory.
 */
package xyz.sylario.sylario;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMEmoji;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import xyz.sylario.sylario.activity.ClipActivity;
import xyz.sylario.sylario.activity.EditNewActivity;
import xyz.sylario.sylario.activity.Fullscreen2Activity;
import xyz.sylario.sylario.activity.FullscreenActivity;
import xyz.sylario.sylario.activity.PreviewActivity;
import xyz.sylario.sylario.net.model.MyImages;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewerScreensTest {
    /**
     * Display metrics of the Robolectric application, used to compute the expected sizes.
     */
    DisplayMetrics screen;
    /**
     * Taken from UMServiceFactory under the same key in every test. Assertions compare its
     * openCount before and after an action rather than against a fixed value.
     */
    UMSocialService service;

    @Before
    public void setUp() throws Exception {
        TestServer.base();
        screen = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
        service = UMServiceFactory.getUMSocialService("com.umeng.share");
    }

    /**
     * Writes into the external storage root and overwrites any existing file; a name with folders
     * needs those folders to exist already.
     */
    File write(String name, byte[] bytes) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        Files.write(file.toPath(), bytes);
        return file;
    }

    @Test
    public void previewShowsAtScreenWidthClosesOnTapSavesAndShares() throws Exception {
        byte[] gif = ViewerFixtures.gif();
        File file = write("p.gif", gif);
        PreviewActivity activity = Robolectric.buildActivity(PreviewActivity.class,
                new Intent().putExtra("path", file.getPath())).setup().get();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) activity.findViewById(R.id.simpleDraweeView).getLayoutParams();
        assertEquals(screen.widthPixels, params.width);
        // The 40x30 GIF is scaled to the screen width and keeps its ratio, so a 1080-pixel width
        // gives 1080*30/40 = 810.
        assertEquals(screen.widthPixels * 30 / 40, params.height);
        // The picture is centered vertically with integer division; for example, a 1920-pixel
        // height gives (1920-810)/2 = 555.
        assertEquals((screen.heightPixels - params.height) / 2, params.topMargin);

        activity.findViewById(R.id.simpleDraweeView).performLongClick();
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // Menu item 0 copies the file byte for byte into the sylario folder under its own name.
        assertArrayEquals(gif, Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "sylario/p.gif").toPath()));
        assertEquals("保存成功!", ShadowToast.getTextOfLatestToast());
        int opened = service.openCount;
        activity.findViewById(R.id.simpleDraweeView).performLongClick();
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(opened + 1, service.openCount);
        assertTrue(service.shareContents.get(SHARE_MEDIA.WEIXIN).shareImage instanceof UMEmoji);
        // Sharing from the preview uses the given file's path directly, and the WEIXIN content is
        // a UMEmoji.
        assertEquals(file.getPath(), service.shareContents.get(SHARE_MEDIA.WEIXIN).shareImage.path);
        activity.findViewById(R.id.rl_root).performClick();
        assertTrue(activity.isFinishing());

        // a picture taller than the screen starts at the top
        File tall = write("tall.png", ViewerFixtures.png(40, 400));
        PreviewActivity tallPreview = Robolectric.buildActivity(PreviewActivity.class,
                new Intent().putExtra("path", tall.getPath())).setup().get();
        // Centering a 40x400 picture scaled to screen width would give a negative margin, so the
        // screen pins it to the top instead.
        assertEquals(0, ((RelativeLayout.LayoutParams) tallPreview.findViewById(R.id.simpleDraweeView).getLayoutParams()).topMargin);
    }

    @Test
    public void clipShowsTheTwoHalvesApartWithTheClipOverTheGap() throws Exception {
        // The left half is red and the right half blue, with the split at x = 100.
        File file = write("c.png", ViewerFixtures.png(200, 100));
        ClipActivity activity = Robolectric.buildActivity(ClipActivity.class,
                new Intent().putExtra("image", file.getPath())).setup().get();
        Bitmap torn = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.iv_image)).getDrawable()).getBitmap();
        assertEquals(340, torn.getWidth());
        assertEquals(130 + 48, torn.getHeight());
        // Row 80 is sampled at three columns: red from the left half, white between the halves and
        // blue from the right half. The nonzero alpha at (188, 24) is where the clip drawing lies
        // over the gap.
        assertEquals(Color.RED, torn.getPixel(50, 80));
        assertEquals(Color.WHITE, torn.getPixel(170, 80));
        assertEquals(Color.BLUE, torn.getPixel(290, 80));
        assertTrue(Color.alpha(torn.getPixel(188, 24)) > 0);
        // started without an image, the screen closes
        assertTrue(Robolectric.buildActivity(ClipActivity.class, new Intent()).setup().get().isFinishing());
    }

    @Test
    public void fullscreen2SizesToTheScreenSharesEditsAndOffersTheMenu() throws Exception {
        MyImages.MyImage image = ViewerFixtures.serve(ViewerFixtures.png(40, 30), "png", 40, 30, 1);
        Bundle bundle = new Bundle();
        bundle.putSerializable("image", image);
        Fullscreen2Activity activity = Robolectric.buildActivity(Fullscreen2Activity.class,
                new Intent().putExtra("bundle", bundle)).setup().get();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) activity.findViewById(R.id.simpleDraweeView).getLayoutParams();
        assertEquals(screen.widthPixels, params.width);
        assertEquals(screen.widthPixels * 30 / 40, params.height);
        // Unlike the preview, this screen takes 68 dp off the screen height before centering,
        // rounded to pixels (136 at density 2.0).
        assertEquals((screen.heightPixels - Math.round(68 * screen.density) - params.height) / 2, params.topMargin);

        // The image is cached first so that the share button finds a file on disk.
        ViewerFixtures.cache(image);
        int opened = service.openCount;
        activity.findViewById(R.id.tv_share).performClick();
        assertEquals(opened + 1, service.openCount);
        activity.findViewById(R.id.tv_edit).performClick();
        Intent edit = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(EditNewActivity.class.getName(), edit.getComponent().getClassName());
        // The path extra is relative to the sylario_make folder, where a file must now exist, and
        // the height extra carries the image's 30-pixel height.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "sylario_make/" + edit.getStringExtra("path")).exists());
        assertEquals(30, edit.getIntExtra("height", 0));

        activity.findViewById(R.id.simpleDraweeView).performLongClick();
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // Runs anything posted to the main looper before the saved copy is checked.
        ShadowLooper.idleMainLooper();
        // The saved copy is named after the last segment of the image URL.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "sylario/" + new File(image.getImage_url()).getName()).exists());
        activity.findViewById(R.id.simpleDraweeView).performLongClick();
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteRecursivelyRemovesTreesAndIgnoresMissingPaths() throws Exception {
        // Round 0 exercises the FullscreenActivity.CustomPagerAdapter version and round 1 the
        // Fullscreen2Activity version. Each round builds a tree with nested folders, an empty
        // folder and files at two depths.
        for (int i = 0; i < 2; i++) {
            File root = new File(Environment.getExternalStorageDirectory(), "tree" + i);
            new File(root, "a/b").mkdirs();
            new File(root, "empty").mkdirs();
            write("tree" + i + "/a/b/x.png", new byte[]{1});
            write("tree" + i + "/y.png", new byte[]{2});
            if (i == 0) {
                FullscreenActivity.CustomPagerAdapter.deleteRecursively(root);
                // The second call finds nothing to delete and must return without throwing.
                FullscreenActivity.CustomPagerAdapter.deleteRecursively(root);
            } else {
                Fullscreen2Activity.deleteRecursively(root);
                Fullscreen2Activity.deleteRecursively(root);
            }
            assertFalse(root.exists());
            // No entry with an all-digit name may be left in the storage root afterwards.
            assertEquals(Arrays.asList(), Arrays.asList(root.getParentFile().list((d, n) -> n.matches("\\d+"))));
        }
    }
}
