/*
 * Exercises the caption editor on image files written into the sylario_make folder of external
 * storage. start writes the bytes, passes the file name, size and frame count as extras, builds
 * the activity and idles the main looper. The first test adds a plain and a white caption and
 * routes typing from the shared editor into the tapped one. It styles that caption, then previews,
 * which writes one JPEG per frame and opens the GIF in PreviewActivity. The second test checks how
 * the image is scaled, that tall images are refused, and that a still image is exported and
 * shared.
 */
package xyz.sylario.sylario.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;

import xyz.sylario.sylario.R;
import xyz.sylario.sylario.TestServer;
import xyz.sylario.sylario.ViewerFixtures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditNewActivityTest {
    /**
     * Working folder for frames and exports; destroying the activity deletes it, as the first test
     * asserts.
     */
    File make;

    @Before
    public void setUp() throws Exception {
        TestServer.base();
        make = new File(Environment.getExternalStorageDirectory(), "sylario_make");
    }

    /**
     * Width, height and frame count are taken from the arguments, not read from the bytes; the
     * fixture GIF is passed as 40, 30 and 3.
     */
    ActivityController<EditNewActivity> start(String name, byte[] bytes, int w, int h, int frames) throws Exception {
        make.mkdirs();
        Files.write(new File(make, name).toPath(), bytes);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditNewActivity.class)
                .putExtra("path", name).putExtra("width", w).putExtra("height", h).putExtra("frames", frames);
        ActivityController<EditNewActivity> controller = Robolectric.buildActivity(EditNewActivity.class, intent).setup();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    /**
     * Idling after the click lets work the click posted to the main thread finish before the
     * caller asserts.
     */
    static void click(EditNewActivity activity, int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void captionsAreTypedStyledAndExportedToPreview() throws Exception {
        ActivityController<EditNewActivity> controller = start("a.gif", ViewerFixtures.gif(), 40, 30, 3);
        final EditNewActivity activity = controller.get();
        RelativeLayout container = (RelativeLayout) activity.findViewById(R.id.rl_container);
        EditText editor = (EditText) activity.findViewById(R.id.et_content);
        // before any caption: backgrounds, typing and bold have nothing to act on
        click(activity, R.id.bt_advanced);
        click(activity, R.id.tv_bg_white);
        assertEquals("请先选择一个文本框", ShadowToast.getTextOfLatestToast());
        click(activity, R.id.iv_advanced_close);
        editor.setText("x");
        click(activity, R.id.bt_bold);
        assertEquals("请先选择一个文本框", ShadowToast.getTextOfLatestToast());
        // The added caption becomes the container's first child; clicking the editor and typing
        // then fills that caption.
        click(activity, R.id.bt_add);
        TextView plain = (TextView) container.getChildAt(0);
        editor.performClick();
        editor.setText("你好");
        assertEquals("你好", plain.getText().toString());
        assertEquals(View.VISIBLE, plain.getVisibility());

        // A white caption is added as the second child; tapping it makes it the target of typing,
        // and the plain caption keeps its text.
        click(activity, R.id.bt_add_white);
        TextView box = (TextView) container.getChildAt(1);
        assertEquals(Color.WHITE, ((ColorDrawable) box.getBackground()).getColor());
        box.performClick();
        editor.setText("白底");
        assertEquals("白底", box.getText().toString());
        assertEquals("你好", plain.getText().toString());

        // style the tapped caption: bold, red, backgrounds
        Typeface face = box.getTypeface();
        // Bold is a toggle: one click changes the typeface, a second restores the one read before.
        click(activity, R.id.bt_bold);
        assertNotEquals(face, box.getTypeface());
        click(activity, R.id.bt_bold);
        assertEquals(face, box.getTypeface());
        click(activity, R.id.bt_advanced);
        click(activity, R.id.tv_text_red);
        assertEquals(Color.RED, box.getCurrentTextColor());
        // Text colour applies only to the selected caption; the plain one keeps white text.
        assertEquals(Color.WHITE, plain.getCurrentTextColor());
        click(activity, R.id.tv_bg_transparent);
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) box.getBackground()).getColor());
        // Guessing a background needs the extracted first frame, so the test waits for its path
        // first.
        ViewerFixtures.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.firstFramePath != null;
            }
        });
        // Each guess tap gives a colour different from the previous guess.
        click(activity, R.id.tv_bg_guess);
        int guessed = ((ColorDrawable) box.getBackground()).getColor();
        click(activity, R.id.tv_bg_guess);
        assertNotEquals(guessed, ((ColorDrawable) box.getBackground()).getColor());
        click(activity, R.id.tv_bg_white);
        click(activity, R.id.iv_advanced_close);
        // Tapping the image leaves the caption visible.
        activity.findViewById(R.id.iv_image).performClick();
        assertEquals(View.VISIBLE, box.getVisibility());

        // 预览: three frames with the captions, encoded off the main thread into a GIF opened in PreviewActivity
        activity.findViewById(R.id.bt_preview).performClick();
        // The progress dialog is up while frames are encoded and closed by the time
        // PreviewActivity is started.
        assertTrue(activity.progressDialog.isShowing());
        Intent preview = ViewerFixtures.waitFor(() -> Shadows.shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.progressDialog.isShowing());
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        // One file per frame, names starting with d; three here, matching the frames extra. Each
        // frame has the laid-out size of the image view, not the file's 40x30.
        File[] frames = make.listFiles((d, n) -> n.startsWith("d") && n.endsWith(".jpg"));
        assertEquals(3, frames.length);
        Bitmap frame = BitmapFactory.decodeFile(frames[0].getPath());
        ImageView image = (ImageView) activity.findViewById(R.id.iv_image);
        assertEquals(image.getWidth(), frame.getWidth());
        assertEquals(image.getHeight(), frame.getHeight());
        // every frame shows the white box with its red text at the image's bottom
        assertTrue(ViewerFixtures.captionPixels(make, image, box, p -> Color.red(p) > 240 && Color.green(p) > 240 && Color.blue(p) > 240) > 0);
        assertTrue(ViewerFixtures.captionPixels(make, image, box, p -> Color.red(p) - Color.green(p) > 80) > 0);
        // The GIF handed to PreviewActivity is read back with ImageIO; counting with search
        // allowed confirms all three frames were encoded.
        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        reader.setInput(ImageIO.createImageInputStream(new File(preview.getStringExtra("path"))));
        assertEquals(3, reader.getNumImages(true));
        controller.destroy();
        assertFalse(make.exists());
    }

    @Test
    public void scalesToTheScreenRefusesTallImagesAndSharesStillOnes() throws Exception {
        // Screen width in pixels, used to derive the expected layout sizes below.
        int screen = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels;
        // a GIF is enlarged at most 2.5 times
        ActivityController<EditNewActivity> gif = start("g.gif", ViewerFixtures.gif(), 40, 30, 3);
        // 40x30 enlarged by the 2.5 cap gives 100x75, even if the screen could fit a larger size.
        assertEquals(100, gif.get().findViewById(R.id.iv_image).getLayoutParams().width);
        assertEquals(75, gif.get().findViewById(R.id.iv_image).getLayoutParams().height);
        gif.destroy();
        // an image taller than the screen is refused
        ActivityController<EditNewActivity> tall = start("t.png", ViewerFixtures.png(40, 200), 40, 200, 1);
        // A 200-pixel-high image makes the activity finish itself with a refusal toast.
        assertTrue(tall.get().isFinishing());
        assertEquals("对不起， 图片太高， 无法编辑", ShadowToast.getTextOfLatestToast());
        tall.destroy();

        // one as wide as the screen less the padding is shown at its own size
        ActivityController<EditNewActivity> fits = start("f.png", ViewerFixtures.png(screen - 80, 60), screen - 80, 60, 1);
        assertFalse(((BitmapDrawable) ((ImageView) fits.get().findViewById(R.id.iv_image)).getDrawable()).getBitmap().isRecycled());
        fits.destroy();

        // a still image fills the width less the padding; 预览 is only for GIFs; 分享 exports and shares
        EditNewActivity still = start("s.png", ViewerFixtures.png(40, 30), 40, 30, 1).get();
        // A still image is stretched to screen width less 80 with its aspect kept; for a 320-pixel
        // screen that is 240 wide and 30*240/40 = 180 high.
        assertEquals(screen - 80, still.findViewById(R.id.iv_image).getLayoutParams().width);
        assertEquals((int) (30 * (screen - 80) / 40.0), still.findViewById(R.id.iv_image).getLayoutParams().height);
        click(still, R.id.bt_add);
        ((EditText) still.findViewById(R.id.et_content)).setText("hi");
        UMSocialService service = UMServiceFactory.getUMSocialService("com.umeng.share");
        // The share service counts how often it was opened; one more opening marks that the export
        // finished and sharing began.
        int opened = service.openCount;
        click(still, R.id.bt_share);
        ViewerFixtures.waitFor(() -> service.openCount == opened + 1);
        // Even a still image is shared as a non-empty GIF file.
        String gifPath = service.shareContents.get(SHARE_MEDIA.WEIXIN).shareImage.path;
        assertTrue(gifPath.endsWith(".gif") && new File(gifPath).length() > 0);
        // A single-frame image writes exactly one frame file, named with d and the activity's
        // uuid.
        assertEquals(1, make.listFiles((d, n) -> n.startsWith("d" + still.uuid)).length);
        View caption = ((RelativeLayout) still.findViewById(R.id.rl_container)).getChildAt(0);
        assertTrue(ViewerFixtures.captionPixels(make, still.findViewById(R.id.iv_image), caption,
                p -> Color.red(p) > 200 && Color.green(p) > 200 && Color.blue(p) > 200) > 0);
        // Preview is refused for a still image and the editor stays open.
        click(still, R.id.bt_preview);
        assertEquals("预览失败，预览只适应于gif", ShadowToast.getTextOfLatestToast());
        assertFalse(still.isFinishing());
    }
}
