/*
 * Drives the profile's sign-in row with the "sylario.signin" system property set and "sylario.api"
 * pointing at a server. It then checks the toast, the user SharedPreferenceUtil stores and the
 * name the row shows. setUp opens MainTabActivity on tab 3 after TestServer.base(). tearDown
 * restores the api value and clears the sign-in property, so neither carries over into other
 * tests.
 */
package xyz.sylario.sylario.profile;

import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;

import xyz.sylario.sylario.MainTabActivity;
import xyz.sylario.sylario.R;
import xyz.sylario.sylario.TestServer;
import xyz.sylario.sylario.net.model.UserInfo;
import xyz.sylario.sylario.util.SharedPreferenceUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The profile's sign-in row through the sign-in stand-in and the server's /register. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /**
     * tearDown puts this value back after a test points the property at its own server.
     */
    private String api;
    private MainTabActivity activity;

    @Before
    public void setUp() throws Exception {
        TestServer.base();
        api = System.getProperty("sylario.api");
        activity = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        activity.selectTab(3);
        ShadowLooper.idleMainLooper();
    }

    @After
    public void tearDown() {
        System.setProperty("sylario.api", api);
        System.clearProperty("sylario.signin");
    }

    /**
     * Polls up to 100 times, 50 ms apart (about 5 s), idling the main looper so posted callbacks
     * run. String.valueOf turns a missing toast into "null", and the last assert fails the test on
     * timeout.
     */
    static void waitFor(String toast) throws InterruptedException {
        for (int i = 0; i < 100 && !String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(toast); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(toast));
    }

    private void tapSignIn() {
        // Clearing toasts keeps waitFor from matching a toast left by an earlier tap, which
        // matters where two taps wait for the same text.
        ShadowToast.reset();
        activity.findViewById(R.id.rl_register).performClick();
    }

    @Test
    public void signInRowRegistersAndShowsTheNickname() throws Exception {
        TextView name = (TextView) activity.findViewById(R.id.tv_user_name);
        assertEquals("QQ/微信登录", name.getText().toString());
        // From "qq-4711:阿明" the test expects user id "qq-4711", platform QQ, a server id above 0
        // and "阿明" shown in the row.
        System.setProperty("sylario.signin", "qq-4711:阿明");
        tapSignIn();
        waitFor("服务器登录成功");
        UserInfo user = SharedPreferenceUtil.getUserInfo(activity);
        assertEquals("qq-4711", user.getUserId());
        assertEquals(UserInfo.Platform.QQ, user.getPlatform());
        assertTrue(user.getId() > 0);
        assertEquals("阿明", name.getText().toString());
    }

    @Test
    public void refusedFailedOrNoSignInStoresNobody() throws Exception {
        tapSignIn();
        assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
        assertNull(SharedPreferenceUtil.getUserInfo(activity));

        // a register answer with a non-zero errcode is a refusal
        HttpServer refusing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Port 0 takes a free port, which is read back below, and every path answers 200 with
        // errcode -1.
        refusing.createContext("/", ex -> {
            byte[] body = "{\"id\":5,\"errcode\":-1}".getBytes("UTF-8");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        refusing.start();
        System.setProperty("sylario.api", "http://127.0.0.1:" + refusing.getAddress().getPort());
        System.setProperty("sylario.signin", "qq-5:b");
        tapSignIn();
        waitFor("服务器登录失败");
        assertNull(SharedPreferenceUtil.getUserInfo(activity));

        // Once stopped, the server's address refuses connections while the sign-in property still
        // holds "qq-5:b", so this tap fails at the network instead.
        refusing.stop(0);
        tapSignIn();
        waitFor("服务器登录失败");
        assertNull(SharedPreferenceUtil.getUserInfo(activity));
        assertEquals("QQ/微信登录", ((TextView) activity.findViewById(R.id.tv_user_name)).getText().toString());
    }
}
