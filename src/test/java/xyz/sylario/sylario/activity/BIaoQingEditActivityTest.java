/*
 * Drives the review screen against the local test server. Each test submits pending images through
 * the upload fixtures, then opens the activity and waits until it shows the expected first image.
 * It approves through the action bar or rejects through the cancel dialog, and checks the server's
 * approved list. setUp first approves everything still pending, then signs in a QQ user with id 1.
 * Waiting idles the main looper, so server and OCR replies reach the views between checks.
 */
package xyz.sylario.sylario.activity;

import android.net.Uri;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import xyz.sylario.sylario.R;
import xyz.sylario.sylario.TestServer;
import xyz.sylario.sylario.net.model.UserInfo;
import xyz.sylario.sylario.util.FrescoUtils;
import xyz.sylario.sylario.util.SharedPreferenceUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static xyz.sylario.sylario.activity.UploadFixtures.*;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BIaoQingEditActivityTest {
    /**
     * Test server address, reused to query the approved list and the pending queue.
     */
    String base;

    @Before
    public void setUp() throws Exception {
        base = TestServer.base();
        // Leftover pending images from earlier tests would otherwise be shown before the ones this
        // test submits.
        approveAllPending();
        UserInfo admin = new UserInfo();
        admin.setUserId("admin");
        admin.setPlatform(UserInfo.Platform.QQ);
        SharedPreferenceUtil.login(RuntimeEnvironment.getApplication(), admin);
        SharedPreferenceUtil.setId(RuntimeEnvironment.getApplication(), 1);
    }

    /**
     * Builds and resumes the activity, then returns only once an image is loaded and imageUrl
     * equals the given address; waitFor fails the test after its limit otherwise.
     */
    static BIaoQingEditActivity start(final String url) throws Exception {
        final BIaoQingEditActivity activity = Robolectric.buildActivity(BIaoQingEditActivity.class).setup().get();
        waitFor(() -> activity.image != null && url.equals(activity.imageUrl));
        return activity;
    }

    @Test
    public void approvesWithOcrDescriptionThenRejectsTheNext() throws Exception {
        String first = submit(png("GOOD DAY"), "first");
        final String second = submit(png("XX"), "second");
        final String third = submit(png("YY"), "third");
        final BIaoQingEditActivity activity = start(first);
        final EditText desc = (EditText) activity.findViewById(R.id.tv_desc);
        // The description field holds the OCR text only once it is enabled, so its content is
        // checked after this wait.
        waitFor(() -> desc.isEnabled());
        assertTrue(desc.getText().toString(), desc.getText().toString().contains("GOOD"));

        desc.setText("good day card");
        activity.findViewById(R.id.tv_common_action_bar_ok).performClick();
        // Approving loads the next pending image, here the second one submitted.
        waitFor(() -> second.equals(activity.imageUrl));
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        assertTrue(get(base + "/app.php/list").contains("\"description\":\"good day card\""));

        waitFor(() -> FrescoUtils.getCachedImageOnDisk(Uri.parse(second)) != null);
        activity.findViewById(R.id.iv_cancel).performClick();
        MaterialDialog ask = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("这个表情不好？", ask.getContentView().getText().toString());
        // Confirming the question rejects the image, so its description never reaches the approved
        // list and the third image is shown next.
        ask.getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(() -> third.equals(activity.imageUrl));
        assertFalse(get(base + "/app.php/list").contains("\"description\":\"second\""));
    }

    @Test
    public void missingImageCanBeApprovedAndOcrTextStaysWithItsImage() throws Exception {
        // No file is stored at this path, so the image cannot load, yet it can still be described
        // and approved.
        String gone = submit("/files/gone.png", "gone", "review");
        final String first = submit(png("REJECT"), "first");
        final String second = submit(png("HELLO"), "second");
        final BIaoQingEditActivity activity = start(gone);
        final EditText desc = (EditText) activity.findViewById(R.id.tv_desc);
        waitFor(() -> desc.isEnabled());
        desc.setText("gone card");
        activity.findViewById(R.id.tv_common_action_bar_ok).performClick();
        waitFor(() -> first.equals(activity.imageUrl));
        assertTrue(get(base + "/app.php/list").contains("\"description\":\"gone card\""));

        // approved once shown, before its OCR reply arrives
        waitFor(() -> activity.simpleDraweeView.getHierarchy().hasImage());
        desc.setText("first card");
        activity.findViewById(R.id.tv_common_action_bar_ok).performClick();
        waitFor(() -> second.equals(activity.imageUrl));
        // Right after moving on, the field is disabled until the OCR reply for the new image
        // arrives; the text that follows belongs to the second image, not to the first one, which
        // was approved before its reply arrived.
        assertFalse(desc.isEnabled());
        waitFor(() -> desc.isEnabled());
        assertTrue(desc.getText().toString(), desc.getText().toString().contains("HELLO"));
    }

    @Test
    public void refusesDescriptionsShorterThanThree() throws Exception {
        final String url = submit(png("AB"), "pending");
        BIaoQingEditActivity activity = start(url);
        final EditText desc = (EditText) activity.findViewById(R.id.tv_desc);
        waitFor(() -> desc.isEnabled());
        // Two letters and a text of only spaces both get the same refusal toast, so blanks do not
        // count toward the length.
        for (String text : new String[]{"ab", "   "}) {
            desc.setText(text);
            activity.findViewById(R.id.tv_common_action_bar_ok).performClick();
            assertEquals("请添加一些描述，\u0020最少5个字", ShadowToast.getTextOfLatestToast());
        }
        // Gives any request a refused click might have sent time to reach the server; the image
        // must still be pending afterwards.
        Thread.sleep(300);
        assertTrue(get(base + "/app.php/getEdit2").contains(url));
        // Three characters are accepted and the image is approved with that description.
        desc.setText("abc");
        activity.findViewById(R.id.tv_common_action_bar_ok).performClick();
        waitFor(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(get(base + "/app.php/list").contains("\"description\":\"abc\""));
    }

    @Test
    public void saysSoWhenTheImageCannotBeFetched() throws Exception {
        // Pointing the API at a failing path makes the first image fetch fail; the property is
        // process-wide, so finally restores it for later tests.
        System.setProperty("sylario.api", base + "/down");
        try {
            Robolectric.buildActivity(BIaoQingEditActivity.class).setup();
            waitFor(() -> "刷新失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            System.setProperty("sylario.api", base + "/app.php");
        }
    }
}
