/*
 * Checks MyShareutils.share for a logged-in user with two served, disk-cached images: a 3-frame
 * GIF and a PNG. With the suffix setting at its default, the share fills the UMSocialService panel
 * per platform and opens it. With the setting off, the file goes to the system share sheet as
 * ACTION_SEND. An image missing from the cache only brings a toast. During the shares the API
 * property points at a small recording HTTP server, so the share reports can be counted.
 */
package xyz.sylario.sylario;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMEmoji;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Callable;

import xyz.sylario.sylario.net.model.MyImages;
import xyz.sylario.sylario.net.model.UserInfo;
import xyz.sylario.sylario.util.MyShareutils;
import xyz.sylario.sylario.util.SharedPreferenceUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MyShareutilsTest {
    @Before
    public void setUp() throws Exception {
        TestServer.base();
    }

    @Test
    public void sharesTheCachedFileToThePanelOrTheSystemAndTellsTheServer() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UserInfo user = new UserInfo();
        user.setUserId("sharer");
        user.setNickname("小明");
        // Logs the user in so that the nickname 小明 can appear in the QQ title asserted later.
        SharedPreferenceUtil.login(activity, user);
        MyImages.MyImage gif = ViewerFixtures.serve(ViewerFixtures.gif(), "gif", 40, 30, 3);
        MyImages.MyImage png = ViewerFixtures.serve(ViewerFixtures.png(40, 30), "png", 40, 30, 1);
        final File gifFile = ViewerFixtures.cache(gif);
        // The PNG is cached as well, even though its file is not kept, so that its share finds a
        // cached file and reaches the panel.
        ViewerFixtures.cache(png);

        // the API goes to a recorder for the shares
        final List<String> calls = new CopyOnWriteArrayList<>();
        // Port 0 lets the system choose a free port, which is read back through getAddress.
        HttpServer recorder = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        recorder.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                // Only the path is recorded, so the final count is grouped by share path whatever
                // query string a request carries.
                calls.add(exchange.getRequestURI().getPath());
                byte[] body = "{\"errcode\":0,\"code\":0}".getBytes();
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        recorder.start();
        // The value is non-null because setUp ran TestServer.base(). setProperty rejects null, and
        // the finally block restores the value so later tests reach the local server again.
        String api = System.getProperty("sylario.api");
        System.setProperty("sylario.api", "http://127.0.0.1:" + recorder.getAddress().getPort() + "/app.php");
        try {
            shareBothWays(activity, gif, png, gifFile);
        } finally {
            System.setProperty("sylario.api", api);
        }
        // every share was reported
        ViewerFixtures.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return calls.size() == 5;
            }
        });
        recorder.stop(0);
        // The GIF was shared once through the panel and once through the system sheet, which gives
        // two reports under its id.
        assertEquals(2, Collections.frequency(calls, "/app.php/share/" + gif.getId()));
    }

    void shareBothWays(Activity activity, MyImages.MyImage gif, MyImages.MyImage png, File gifFile) throws Exception {
        // suffix on (default): the panel gets the four contents and opens
        UMSocialService service = new UMSocialService();
        // One service instance is reused for every share, so openCount and shareContents
        // accumulate and are checked as running totals.
        new MyShareutils().share(activity, gif, service);
        assertEquals(1, service.openCount);
        // The animated GIF goes to WEIXIN as a UMEmoji that points at the cached file; the still
        // PNG shared next does not.
        assertTrue(service.shareContents.get(SHARE_MEDIA.WEIXIN).shareImage instanceof UMEmoji);
        assertEquals(gifFile.getAbsolutePath(), service.shareContents.get(SHARE_MEDIA.WEIXIN).shareImage.path);
        assertEquals(gifFile.getAbsolutePath(), service.shareContents.get(SHARE_MEDIA.WEIXIN_CIRCLE).shareImage.path);
        assertEquals("小明 亲自制作", service.shareContents.get(SHARE_MEDIA.QQ).title);
        assertEquals(gifFile.getAbsolutePath(), service.shareContents.get(SHARE_MEDIA.QZONE).shareImage.path);
        assertEquals(gif.getImage_url(), service.shareContents.get(SHARE_MEDIA.QZONE).targetUrl);
        new MyShareutils().share(activity, png, service);
        assertEquals(2, service.openCount);
        assertFalse(service.shareContents.get(SHARE_MEDIA.WEIXIN).shareImage instanceof UMEmoji);

        // not cached: the panel waits
        MyImages.MyImage missing = new MyImages.MyImage();
        // Appending to the URL gives an address that was never prefetched, so no cached file
        // exists for it.
        missing.setImage_url(gif.getImage_url() + "-gone.png");
        new MyShareutils().share(activity, missing, service);
        assertEquals("拼命加载中，请重新分享", ShadowToast.getTextOfLatestToast());

        // suffix off: the system share sheet gets the file
        SharedPreferenceUtil.setSuffix(activity, false);
        new MyShareutils().share(activity, gif, service);
        Intent send = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.parse("file://" + gifFile.getAbsolutePath()), send.getParcelableExtra(Intent.EXTRA_STREAM));
        new MyShareutils().share(activity, missing, service);
        assertEquals("稍后分享", ShadowToast.getTextOfLatestToast());
        // With this setting, a missing image only shows a toast and starts nothing.
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
        assertEquals(2, service.openCount);
    }
}
