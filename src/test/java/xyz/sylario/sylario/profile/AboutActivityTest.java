/*
 * Builds AboutActivity under Robolectric and checks that its action-bar title is "关于 " plus the
 * app name. It then checks that a click and a long click on tv_qq each put the same number on the
 * system clipboard and show the same toast.
 */
package xyz.sylario.sylario.profile;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import xyz.sylario.sylario.R;
import xyz.sylario.sylario.activity.AboutActivity;

import static org.junit.Assert.assertEquals;

/** The about screen; its number goes to the clipboard. */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {
    @Test
    public void tapOrLongPressCopiesTheNumber() {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("关于 " + activity.getString(R.string.app_name),
                ((TextView) activity.findViewById(R.id.actionbar_title)).getText().toString());
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);

        activity.findViewById(R.id.tv_qq).performClick();
        assertEquals("100000001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制QQ号成功，欢迎加入QQ群", ShadowToast.getTextOfLatestToast());

        // Replacing the clip with "x" and clearing toasts means the long-click checks pass only on
        // what the long click itself copies and toasts.
        clipboard.setPrimaryClip(ClipData.newPlainText("", "x"));
        ShadowToast.reset();
        activity.findViewById(R.id.tv_qq).performLongClick();
        assertEquals("100000001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制QQ号成功，欢迎加入QQ群", ShadowToast.getTextOfLatestToast());
    }
}
