package xyz.sylario.sylario.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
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

    PickOneImageActivity start(String... paths) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("paths", new ArrayList<String>(Arrays.asList(paths)));
        return Robolectric.buildActivity(PickOneImageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PickOneImageActivity.class).putExtra("bundle", bundle)).setup().get();
    }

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
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("表情大小为 "));
        assertEquals("分享新表情(1/2)", ((TextView) activity.findViewById(R.id.actionbar_title)).getText());

        giveTags(activity, "hello", "world");
        assertEquals(2, activity.tagViews.size());
        assertEquals("hello", ((TextView) activity.tagViews.get(0).findViewById(R.id.tv_tag)).getText());

        activity.findViewById(R.id.tv_addDesc).performClick();
        final MaterialDialog guess = (MaterialDialog) ShadowDialog.getLatestDialog();
        waitFor(() -> ShadowDialog.getLatestDialog() != guess);
        assertFalse(guess.isShowing());
        MaterialDialog input = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(input.getInputEditText().getText().toString(), input.getInputEditText().getText().toString().contains("HELLO"));
        input.getInputEditText().setText("hello world card");
        input.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("hello world card", ((TextView) activity.findViewById(R.id.tv_desc)).getText().toString());

        activity.findViewById(R.id.tv_common_action_bar_ok).performClick();
        waitFor(() -> activity.uploadCount == 1);
        assertEquals("分享新表情(2/2)", ((TextView) activity.findViewById(R.id.actionbar_title)).getText());
        assertEquals(0, activity.tagViews.size());
        assertEquals("", ((TextView) activity.findViewById(R.id.tv_desc)).getText().toString());
        String pending = approveAllPending();
        assertTrue(pending, pending.contains("\"description\":\"hello world card\""));
        assertTrue(pending, pending.contains("\"user_name\":\"pick-one\""));
    }
}
