/*
 * Checks AddTagActivity, which is started with a bundle whose "tags" list becomes removable chips
 * in a FlowLayout. Typed text suggests matching server tags, and picking a suggestion or sending
 * from the keyboard adds a chip. Repeats and an eleventh tag are refused with toasts. Closing
 * returns the chips in the same bundle form. The first test makes the full round trip from
 * PickOneImageActivity, which starts the editor with its own tags and takes the returned list
 * back.
 */
package xyz.sylario.sylario.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.apmem.tools.layouts.FlowLayout;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import xyz.sylario.sylario.R;
import xyz.sylario.sylario.TestServer;
import xyz.sylario.sylario.util.SearchTagUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static xyz.sylario.sylario.activity.UploadFixtures.*;

@RunWith(RobolectricTestRunner.class)
public class AddTagActivityTest {
    @Before
    public void setUp() throws Exception {
        TestServer.base();
    }

    /**
     * Wraps the tags as an ArrayList under "tags" inside a "data" Bundle, the same shape that
     * result() reads back.
     */
    static AddTagActivity start(String... tags) {
        Bundle data = new Bundle();
        data.putSerializable("tags", new ArrayList<String>(Arrays.asList(tags)));
        return Robolectric.buildActivity(AddTagActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AddTagActivity.class).putExtra("data", data)).setup().get();
    }

    static void send(AddTagActivity activity, String tag) {
        EditText input = (EditText) activity.findViewById(R.id.editText);
        input.setText(tag);
        // Fires the send action on the field as the keyboard's send key would; the tests rely on
        // this adding a chip and clearing the field.
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
    }

    static List<String> chips(AddTagActivity activity) {
        FlowLayout flow = (FlowLayout) activity.findViewById(R.id.flowLayout);
        List<String> chips = new ArrayList<String>();
        // Stops one short of the child count because the FlowLayout's last child is not a chip:
        // one chip means two children, and only index 0 is read.
        for (int i = 0; i < flow.getChildCount() - 1; i++) {
            chips.add(((TextView) flow.getChildAt(i).findViewById(R.id.tv_tag)).getText().toString());
        }
        return chips;
    }

    static List<String> result(Activity activity) {
        Intent data = shadowOf(activity).getResultIntent();
        // Throws a NullPointerException if the activity set no result.
        return (List<String>) data.getBundleExtra("data").getSerializable("tags");
    }

    @Test
    public void suggestsFromServerTagsAndReturnsTheChips() throws Exception {
        publish("cats", "catnap", "catalog");
        Bundle bundle = new Bundle();
        bundle.putSerializable("paths", new ArrayList<String>(Arrays.asList(png("CAT").getPath())));
        final PickOneImageActivity pickOne = Robolectric.buildActivity(PickOneImageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PickOneImageActivity.class).putExtra("bundle", bundle)).setup().get();
        // Waits through UploadFixtures.waitFor until all three published tags count as similar to
        // "cat", before any suggestions are tested.
        waitFor(() -> SearchTagUtil.getSimilarTag("cat").size() == 3);
        PickOneImageActivityTest.giveTags(pickOne, "dog");
        pickOne.findViewById(R.id.tv_addTag).performClick();
        Intent intent = shadowOf(pickOne).getNextStartedActivity();
        // Built from the intent that PickOneImageActivity sent, so it starts with pickOne's tag
        // dog as its only chip.
        AddTagActivity activity = Robolectric.buildActivity(AddTagActivity.class, intent).setup().get();
        assertEquals(Arrays.asList("dog"), chips(activity));

        ((EditText) activity.findViewById(R.id.editText)).setText("cat");
        // Setting the text alone brings up the suggestions. Item 1 is catalog, and clicking
        // position 2 adds catnap.
        ListView list = (ListView) activity.findViewById(R.id.listview_sug);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("catalog", list.getAdapter().getItem(1));
        list.performItemClick(null, 2, 2);
        assertEquals(Arrays.asList("dog", "catnap"), chips(activity));
        send(activity, "cute");
        assertEquals(Arrays.asList("dog", "catnap", "cute"), chips(activity));
        assertEquals("", ((EditText) activity.findViewById(R.id.editText)).getText().toString());

        ((FlowLayout) activity.findViewById(R.id.flowLayout)).getChildAt(0).performClick();
        activity.findViewById(R.id.tv_common_action_bar_ok).performClick();
        assertTrue(activity.isFinishing());
        // dog is gone because tapping the first chip removed it.
        assertEquals(Arrays.asList("catnap", "cute"), result(activity));

        // Hands the editor's result back to pickOne under the intent that started the editor, so
        // pickOne takes over the returned list.
        shadowOf(pickOne).receiveResult(intent, Activity.RESULT_OK, shadowOf(activity).getResultIntent());
        assertEquals(Arrays.asList("catnap", "cute"), pickOne.tags);
        ViewGroup container = (ViewGroup) pickOne.findViewById(R.id.rl_container);
        // Four children for two tags, with the last one showing cute.
        assertEquals(4, container.getChildCount());
        assertEquals("cute", ((TextView) container.getChildAt(3).findViewById(R.id.tv_tag)).getText());
    }

    @Test
    public void refusesRepeatsAndAnEleventhTag() {
        AddTagActivity activity = start("t1");
        // A tag that is already present brings a toast and adds nothing.
        send(activity, "t1");
        assertEquals("标签已添加～", ShadowToast.getTextOfLatestToast());
        // t2 to t10 fill the ten slots, and t11 is refused with the limit toast.
        for (int i = 2; i <= 11; i++) {
            send(activity, "t" + i);
        }
        assertEquals("最多10个标签", ShadowToast.getTextOfLatestToast());
        assertEquals(10, chips(activity).size());
        ((FlowLayout) activity.findViewById(R.id.flowLayout)).getChildAt(9).performClick();
        // Removing chip 9 (t10) frees a slot, so t11 now goes in at the end.
        send(activity, "t11");
        assertEquals(Arrays.asList("t1", "t2", "t3", "t4", "t5", "t6", "t7", "t8", "t9", "t11"), chips(activity));

        // This control also finishes the screen and returns the chips as shown.
        activity.findViewById(R.id.tv).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(chips(activity), result(activity));
    }
}
