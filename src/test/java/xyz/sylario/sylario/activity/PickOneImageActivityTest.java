/*
 * Tests the upload screen, which walks through picked image paths one at a time, showing its
 * position as n/total in the title. start passes the paths as a serializable list inside a bundle
 * extra. Tags come back from AddTagActivity as an activity result; the description comes from an
 * OCR guess dialog, which is then replaced by an input dialog. The ok button uploads to the test
 * server and moves on to the next image. The tests cover a successful upload and review, each
 * refusal in order, and the word filter of the OCR reply handler.
 */
package xyz.sylario.sylario.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import xyz.sylario.sylario.R;
import xyz.sylario.sylario.TestServer;
import xyz.sylario.sylario.net.model.UserInfo;
import xyz.sylario.sylario.util.SharedPreferenceUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static xyz.sylario.sylario.activity.UploadFixtures.*;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PickOneImageActivityTest {
    String base;

    @Before
    public void setUp() throws Exception {
        base = TestServer.base();
    }

    /**
     * The paths go under "paths" as an ArrayList inside a bundle stored as the "bundle" extra, the
     * form the activity reads.
     */
    PickOneImageActivity start(String... paths) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("paths", new ArrayList<String>(Arrays.asList(paths)));
        return Robolectric.buildActivity(PickOneImageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PickOneImageActivity.class).putExtra("bundle", bundle)).setup().get();
    }

    /**
     * Clicking add-tag must start AddTagActivity; its result is then fed back through the shadow
     * as a "tags" list inside a "data" bundle, without running that activity.
     */
    static void giveTags(PickOneImageActivity activity, String... tags) {
        activity.findViewById(R.id.tv_addTag).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddTagActivity.class.getName(), started.getComponent().getClassName());
        Bundle data = new Bundle();
        data.putSerializable("tags", new ArrayList<String>(Arrays.asList(tags)));
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("data", data));
    }

    @Test
    public void uploadsEachImageWithTagsAndOcrDescription() throws Exception {
        long user = signIn("pick-one");
        File png = png("HELLO WORLD");
        File gif = gif(false);
        final PickOneImageActivity activity = start(png.getPath(), gif.getPath());
        // Opening an image shows a toast that starts with its size.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("表情大小为 "));
        assertEquals("分享新表情(1/2)", ((TextView) activity.findViewById(R.id.actionbar_title)).getText());

        giveTags(activity, "hello", "world", "gone");
        ShadowLooper.idleMainLooper();
        View chip = activity.tagViews.get(2).findViewById(R.id.tv_tag);
        assertEquals("gone", ((TextView) chip).getText());
        // A press and release two pixels from the top-right corner of the third chip removes that
        // tag from both the tag list and the chip views.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            chip.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, chip.getWidth() - 2, 2, 0));
        }
        assertEquals(Arrays.asList("hello", "world"), activity.tags);
        assertEquals(2, activity.tagViews.size());

        activity.findViewById(R.id.tv_addDesc).performClick();
        // The guess dialog shows while OCR runs and is closed once the input dialog, prefilled
        // with the recognised text, replaces it.
        final MaterialDialog guess = (MaterialDialog) ShadowDialog.getLatestDialog();
        waitFor(() -> ShadowDialog.getLatestDialog() != guess);
        assertFalse(guess.isShowing());
        MaterialDialog input = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(input.getInputEditText().getText().toString(), input.getInputEditText().getText().toString().contains("HELLO"));
        input.getInputEditText().setText("hello world card");
        input.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("hello world card", ((TextView) activity.findViewById(R.id.tv_desc)).getText().toString());

        activity.findViewById(R.id.tv_common_action_bar_ok).performClick();
        // After one upload the screen moves to image 2/2 with no tags and an empty description;
        // the upload dialog's progress ends at 100.
        waitFor(() -> activity.uploadCount == 1);
        assertEquals("分享新表情(2/2)", ((TextView) activity.findViewById(R.id.actionbar_title)).getText());
        assertEquals(0, activity.tagViews.size());
        assertEquals("", ((TextView) activity.findViewById(R.id.tv_desc)).getText().toString());
        // The pending queue holds the upload with its description and the signed-in user's name;
        // approving empties it.
        String pending = approveAllPending();
        assertTrue(pending, pending.contains("\"description\":\"hello world card\""));
        assertTrue(pending, pending.contains("\"user_name\":\"pick-one\""));
        assertEquals(100, activity.uploadDialog.getCurrentProgress());

        // Back asks whether to skip this image; confirming finishes with the number uploaded so
        // far, 1, as the "count" result extra.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        MaterialDialog skip = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("取消上传这个表情吗", skip.getContentView().getText().toString());
        skip.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(1, shadowOf(activity).getResultIntent().getIntExtra("count", -1));
    }

    @Test
    public void refusesUntilTaggedDescribedUploadedAndSignedIn() throws Exception {
        // The oversized GIF comes first, so it is refused with a toast and skipped, and the title
        // already reads 2/2.
        final PickOneImageActivity activity = start(gif(true).getPath(), png("NO").getPath());
        assertTrue(ShadowToast.showedToast("GIF超过5M， 请用电脑修改后再上传"));
        assertEquals("分享新表情(2/2)", ((TextView) activity.findViewById(R.id.actionbar_title)).getText());
        // Declining the dialog this view opens keeps the activity open.
        activity.findViewById(R.id.tv).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        assertFalse(activity.isFinishing());

        // Missing tags are refused first, then a missing description.
        activity.findViewById(R.id.tv_common_action_bar_ok).performClick();
        assertEquals("请为表情加点标签", ShadowToast.getTextOfLatestToast());
        giveTags(activity, "no");
        activity.findViewById(R.id.tv_common_action_bar_ok).performClick();
        assertEquals("请为表情加点描述", ShadowToast.getTextOfLatestToast());

        // Both endpoints point at failing paths; the properties are process-wide, so finally
        // restores them. The input dialog still replaces the guess dialog when OCR fails.
        System.setProperty("sylario.ocr", base + "/no-ocr");
        System.setProperty("sylario.upload", base + "/no-upload");
        try {
            activity.findViewById(R.id.tv_addDesc).performClick();
            final MaterialDialog guess = (MaterialDialog) ShadowDialog.getLatestDialog();
            waitFor(() -> ShadowDialog.getLatestDialog() != guess);
            assertFalse(guess.isShowing());
            MaterialDialog input = (MaterialDialog) ShadowDialog.getLatestDialog();
            input.getInputEditText().setText("a no card");
            input.getActionButton(DialogAction.POSITIVE).performClick();
            activity.findViewById(R.id.tv_common_action_bar_ok).performClick();
            waitFor(() -> !activity.uploadDialog.isShowing());
            assertEquals("上传失败， 请重新上传", ShadowToast.getTextOfLatestToast());
        } finally {
            System.setProperty("sylario.ocr", base + "/ocr");
            System.setProperty("sylario.upload", base + "/upload");
        }
        assertFalse(activity.isFinishing());
        // A failed upload leaves nothing pending with that description.
        assertFalse(approveAllPending().contains("a no card"));

        // With working endpoints again, no user has signed in during this test, so the click shows
        // a login prompt, finishes the activity and counts no upload.
        activity.findViewById(R.id.tv_common_action_bar_ok).performClick();
        waitFor(() -> activity.isFinishing());
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertEquals(0, activity.uploadCount);

        // a signed-in user the server does not know: refused (-3), the upload dialog closes
        UserInfo unknown = new UserInfo();
        unknown.setUserId("unknown");
        unknown.setPlatform(UserInfo.Platform.QQ);
        SharedPreferenceUtil.login(RuntimeEnvironment.getApplication(), unknown);
        SharedPreferenceUtil.setId(RuntimeEnvironment.getApplication(), 987654);
        // The server refuses the unknown user; the screen shows a sign-in toast, closes the upload
        // dialog and counts nothing.
        activity.findViewById(R.id.tv_common_action_bar_ok).performClick();
        waitFor(() -> "请登录之后再上传， 多谢".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.uploadDialog.isShowing());
        assertEquals(0, activity.uploadCount);
    }

    @Test
    public void ocrAnswerDropsOneCharacterWords() throws Exception {
        PickOneImageActivity activity = start(png("OK").getPath());
        // The handler expects a guess dialog to replace, so one is shown by hand before it is
        // called.
        activity.guessDialog = new MaterialDialog.Builder(activity).content("").show();
        // The reply handler is a private field, reached by reflection and called directly with the
        // OCR JSON under "value".
        Field field = PickOneImageActivity.class.getDeclaredField("handler");
        field.setAccessible(true);
        Message message = new Message();
        message.getData().putString("value", "{\"retData\":[{\"word\":\"a\"},{\"word\":\" 好 \"},"
                + "{\"word\":\"b:\"},{\"word\":\"hello\"},{\"word\":\"o:k\"}]}");
        ((Handler) field.get(activity)).handleMessage(message);
        // From a, " 好 ", "b:", hello and "o:k", only hello and ok remain, joined without spaces;
        // words that come down to one character are dropped and the colon in o:k is removed.
        assertEquals("hellook", activity.description);
        assertEquals("hellook", ((MaterialDialog) ShadowDialog.getLatestDialog()).getInputEditText().getText().toString());
    }
}
