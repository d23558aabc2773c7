/*
 * Runs the edit-box version of the caption editor once, end to end. A first instance is opened and
 * destroyed before the GIF file exists, then a second one is started on the same 40x30,
 * three-frame image. A white edit box is added and focused, and text typed into the shared editor
 * is mirrored into it, also after focus moves away and back. The text is turned red, then sharing
 * exports the frames and a GIF with the box drawn on them. Preview afterwards starts
 * PreviewActivity without opening the share service again.
 */
package xyz.sylario.sylario.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import xyz.sylario.sylario.R;
import xyz.sylario.sylario.TestServer;
import xyz.sylario.sylario.ViewerFixtures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The caption editor through its edit boxes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditNewWithEditTextActivityTest {
    @Test
    public void boxesAreTypedStyledAndExportedAsAGif() throws Exception {
        TestServer.base();
        File make = new File(Environment.getExternalStorageDirectory(), "sylario_make");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditNewWithEditTextActivity.class)
                .putExtra("path", "a.gif").putExtra("width", 40).putExtra("height", 30).putExtra("frames", 3);
        // an editor opened and closed before takes no part in the next one's export
        Robolectric.buildActivity(EditNewWithEditTextActivity.class, intent).setup().destroy();
        // The image is written only after the first instance is gone, so that instance never had a
        // file to read.
        make.mkdirs();
        Files.write(new File(make, "a.gif").toPath(), ViewerFixtures.gif());
        final EditNewWithEditTextActivity activity = Robolectric.buildActivity(EditNewWithEditTextActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        FrameLayout container = (FrameLayout) activity.findViewById(R.id.rl_container);
        EditText editor = (EditText) activity.findViewById(R.id.et_content);
        // before any box, the backgrounds have nothing to act on
        activity.findViewById(R.id.bt_advanced).performClick();
        activity.findViewById(R.id.tv_bg_white).performClick();
        assertEquals("请先选择一个文本框", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.iv_advanced_close).performClick();

        activity.findViewById(R.id.bt_add_white).performClick();
        // The new box is taken as the container's last child, since the container can hold other
        // children before it.
        EditText box = (EditText) container.getChildAt(container.getChildCount() - 1);
        assertEquals(Color.WHITE, ((ColorDrawable) box.getBackground()).getColor());
        // Focusing a box makes it the target of the shared editor.
        box.requestFocus();
        editor.setText("白底");
        assertEquals("白底", box.getText().toString());
        // Focus leaves the box and returns, then text is inserted at the editor's cursor; the box
        // must show the appended character, so the editor still holds the box's text after
        // refocusing.
        editor.requestFocus();
        box.requestFocus();
        editor.getText().insert(editor.getSelectionStart(), "!");
        assertEquals("白底!", box.getText().toString());
        activity.findViewById(R.id.bt_advanced).performClick();
        activity.findViewById(R.id.tv_text_red).performClick();
        assertEquals(Color.RED, box.getCurrentTextColor());

        // Sharing needs the first frame extracted to disk, so both its path and its file are
        // awaited.
        ViewerFixtures.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.firstFramePath != null && new File(activity.firstFramePath).exists();
            }
        });
        UMSocialService service = UMServiceFactory.getUMSocialService("com.umeng.share");
        int opened = service.openCount;
        activity.findViewById(R.id.bt_share).performClick();
        // encoded off the main thread
        assertTrue(activity.progressDialog.isShowing());
        // All three frame files, named d plus the session id, are already written when the click
        // returns, while the dialog is still up; only the GIF encoding is still in progress.
        assertEquals(3, make.listFiles((d, n) -> n.startsWith("d" + activity.sessionId)).length);
        ViewerFixtures.waitFor(() -> service.openCount == opened + 1);
        String gif = service.shareContents.get(SHARE_MEDIA.WEIXIN).shareImage.path;
        assertTrue(gif.endsWith(".gif") && new File(gif).length() > 0);
        // every frame shows the white box with its red text at the image's bottom
        assertTrue(ViewerFixtures.captionPixels(make, activity.iv_image, box, p -> Color.red(p) - Color.green(p) > 80) > 0);

        // Preview after a share starts exactly one PreviewActivity and leaves the share count
        // unchanged.
        activity.findViewById(R.id.bt_preview).performClick();
        assertEquals(PreviewActivity.class.getName(), ViewerFixtures.waitFor(() -> Shadows.shadowOf(activity).getNextStartedActivity()).getComponent().getClassName());
        assertEquals(opened + 1, service.openCount);
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
    }
}
