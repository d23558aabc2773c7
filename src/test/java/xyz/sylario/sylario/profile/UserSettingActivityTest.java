/*
 * Stores a signed-in WeChat user through SharedPreferenceUtil.login and setId, then checks what
 * the profile tab and UserSettingActivity show. The name label reads "<nickname> id=<id>", and id
 * 1 adds " 管理员" in the orange color once its asynchronous work lands. tv_exit clears the stored
 * user, finishes the screen and resets the profile name. A last test round-trips every stored
 * field and shows that storing an empty UserInfo reads back as no user.
 */
package xyz.sylario.sylario.profile;

import android.content.Context;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import xyz.sylario.sylario.MainTabActivity;
import xyz.sylario.sylario.R;
import xyz.sylario.sylario.TestServer;
import xyz.sylario.sylario.activity.UserSettingActivity;
import xyz.sylario.sylario.net.model.UserInfo;
import xyz.sylario.sylario.util.SharedPreferenceUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The stored user's settings screen, the admin branch and 退出; the stored user's rules. */
@RunWith(RobolectricTestRunner.class)
public class UserSettingActivityTest {
    private static final String AVATAR = "res://xyz.sylario.sylario/" + R.mipmap.default_image_load_fail_user;
    private Context context;

    @Before
    public void setUp() throws Exception {
        TestServer.base();
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * The id goes in through its own setId call after login, and the tests read it back in the
     * name label and from getId().
     */
    private void signIn(int id) {
        UserInfo user = new UserInfo();
        user.setUserId("wx-1");
        user.setPlatform(UserInfo.Platform.WEIXIN);
        user.setGender(1);
        user.setNickname("小红");
        user.setAvatar(AVATAR);
        SharedPreferenceUtil.login(context, user);
        SharedPreferenceUtil.setId(context, id);
    }

    @Test
    public void showsTheUserAndQuitSignsOut() {
        signIn(42);
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        main.selectTab(3);
        TextView profileName = (TextView) main.findViewById(R.id.tv_user_name);
        assertEquals("小红", profileName.getText().toString());

        UserSettingActivity settings = Robolectric.buildActivity(UserSettingActivity.class).setup().get();
        assertEquals("小红 id=42", ((TextView) settings.findViewById(R.id.tv_name)).getText().toString());
        assertTrue(((SimpleDraweeView) settings.findViewById(R.id.iv_avatar)).getController().toString().contains(AVATAR));
        settings.findViewById(R.id.tv_exit).performClick();
        assertNull(SharedPreferenceUtil.getUserInfo(context));
        assertTrue(settings.isFinishing());
        // This TextView belongs to the earlier MainTabActivity, which is not rebuilt, so the
        // profile row must update itself on sign-out.
        assertEquals("QQ/微信登录", profileName.getText().toString());
    }

    @Test
    public void adminIsShownInOrange() throws Exception {
        signIn(1);
        UserSettingActivity settings = Robolectric.buildActivity(UserSettingActivity.class).setup().get();
        TextView name = (TextView) settings.findViewById(R.id.tv_name);
        // The admin suffix arrives asynchronously, so this polls up to 100 times, 50 ms apart,
        // idling the main looper, before asserting.
        for (int i = 0; i < 100 && !name.getText().toString().endsWith("管理员"); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("小红 id=1 管理员", name.getText().toString());
        assertEquals(settings.getResources().getColor(R.color.orange), name.getCurrentTextColor());
    }

    @Test
    public void storedUserRoundTripsAndSignedOutIsNobody() {
        signIn(9);
        UserInfo user = SharedPreferenceUtil.getUserInfo(context);
        assertEquals("wx-1", user.getUserId());
        assertEquals(UserInfo.Platform.WEIXIN, user.getPlatform());
        assertEquals(1, user.getGender());
        assertEquals("小红", user.getNickname());
        assertEquals(AVATAR, user.getAvatar());
        assertEquals(9, user.getId());
        // A UserInfo with no fields set counts as signed out: storing it makes getUserInfo return
        // null.
        SharedPreferenceUtil.login(context, new UserInfo());
        assertNull(SharedPreferenceUtil.getUserInfo(context));
    }
}
