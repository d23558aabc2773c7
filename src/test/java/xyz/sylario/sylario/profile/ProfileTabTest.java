/*
 * Opens MainTabActivity on tab 3 and clicks the profile rows in turn, all in one activity.
 * Clearing the cache must delete the database file and leave no saved images, and feedback must
 * show an AlertDialog with the expected message. The about and collect rows must start their
 * activities, and the suffix switch must write its state through to SharedPreferenceUtil.
 */
package xyz.sylario.sylario.profile;

import android.app.AlertDialog;
import android.content.Intent;

import com.rey.material.widget.Switch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import xyz.sylario.sylario.MainTabActivity;
import xyz.sylario.sylario.R;
import xyz.sylario.sylario.TestServer;
import xyz.sylario.sylario.activity.AboutActivity;
import xyz.sylario.sylario.activity.CollectionActivity;
import xyz.sylario.sylario.db.DBHelper;
import xyz.sylario.sylario.net.model.MyImages;
import xyz.sylario.sylario.util.SharedPreferenceUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The profile section's rows. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTabTest {
    @Before
    public void setUp() throws Exception {
        TestServer.base();
    }

    @Test
    public void rowsClearFeedbackAboutCollectionAndSuffix() {
        MainTabActivity activity = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        activity.selectTab(3);
        ShadowLooper.idleMainLooper();

        // Saving an image first means the clear check sees the count drop from at least 1 to 0,
        // not a table that was already empty.
        MyImages.MyImage image = new MyImages.MyImage();
        image.setId(7);
        DBHelper.saveSingleBiaoQing(image);
        assertTrue(DBHelper.countImages() >= 1);
        activity.findViewById(R.id.rl_clear_cache).performClick();
        assertFalse(activity.getDatabasePath("sylario2.db").exists());
        assertEquals(0, DBHelper.countImages());

        activity.findViewById(R.id.rl_feedback).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("请填写您的意见和建议，我会尽快给您答复", shadowOf(dialog).getMessage().toString());

        // getNextStartedActivity removes the intent from the shadow's queue, so the collect check
        // sees only the intent from its own click.
        activity.findViewById(R.id.rl_about).performClick();
        assertEquals(AboutActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.rl_collect).performClick();
        Intent collection = shadowOf(activity).getNextStartedActivity();
        assertEquals(CollectionActivity.class.getName(), collection.getComponent().getClassName());
        // Starting CollectionActivity with the exact intent the row sent checks that it sets up
        // from that intent without throwing.
        Robolectric.buildActivity(CollectionActivity.class, collection).setup();

        // The switch must start checked, and each setChecked is read straight back through
        // SharedPreferenceUtil.getSuffix.
        Switch suffix = (Switch) activity.findViewById(R.id.sw_switch);
        assertTrue(suffix.isChecked());
        suffix.setChecked(false);
        assertFalse(SharedPreferenceUtil.getSuffix(activity));
        suffix.setChecked(true);
        assertTrue(SharedPreferenceUtil.getSuffix(activity));
    }
}
