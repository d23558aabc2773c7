package xyz.sylario.sylario.activity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import xyz.sylario.sylario.Launcher;
import xyz.sylario.sylario.TestServer;
import xyz.sylario.sylario.net.model.UserInfo;
import xyz.sylario.sylario.util.SharedPreferenceUtil;

import static org.junit.Assert.assertTrue;

/** Files, users and server calls for the upload and review tests. */
class UploadFixtures {
    /** Registers the user on the server and stores it as the signed-in one; returns its id. */
    static long signIn(String name) throws Exception {
        // The id is cut out of the register answer with a regex. If the answer holds no
        // "id":digits, replaceAll returns the whole answer and parseLong throws
        // NumberFormatException.
        String answer = post(TestServer.base() + "/app.php/register",
                "{\"userId\":\"" + name + "\",\"platform\":\"QQ\",\"nickname\":\"" + name + "\"}");
        long id = Long.parseLong(answer.replaceAll(".*\"id\":(\\d+).*", "$1"));
        UserInfo user = new UserInfo();
        user.setUserId(name);
        user.setNickname(name);
        user.setPlatform(UserInfo.Platform.QQ);
        // The user is stored as signed in, and then the server id is stored as an int.
        SharedPreferenceUtil.login(RuntimeEnvironment.getApplication(), user);
        SharedPreferenceUtil.setId(RuntimeEnvironment.getApplication(), (int) id);
        return id;
    }

    /** A 200x80 PNG with the text in black on white. */
    static File png(String text) throws Exception {
        BufferedImage image = new BufferedImage(200, 80, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 200, 80);
        g.setColor(Color.BLACK);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 28));
        g.drawString(text, 10, 50);
        g.dispose();
        File file = File.createTempFile("pick", ".png");
        ImageIO.write(image, "png", file);
        return file;
    }

    /** A small animated GIF from ffmpeg; big: padded past 5 MB after its trailer. */
    static File gif(boolean big) throws Exception {
        // ffmpeg has to be on the PATH. -y lets it overwrite the empty temp file that
        // createTempFile has just made. testsrc at 5 fps for 0.6 s gives 3 frames.
        File file = File.createTempFile("pick", ".gif");
        Process p = new ProcessBuilder("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i",
                "testsrc=size=64x48:rate=5:duration=0.6", file.getPath()).inheritIO().start();
        // A non-zero exit from ffmpeg fails the test here, before any caller gets a half-written
        // file.
        assertTrue(p.waitFor() == 0);
        if (big) {
            // The file is opened in append mode, so the 5 * 1024 * 1024 = 5,242,880 zero bytes go
            // after the GIF trailer. The image still decodes, but the file is past 5 MB.
            try (FileOutputStream out = new FileOutputStream(file, true)) {
                out.write(new byte[5 * 1024 * 1024]);
            }
        }
        return file;
    }

    /** Puts one approved image with these tags on the server (through register, uploads, review). */
    static void publish(String description, String... tags) throws Exception {
        // No bytes are uploaded here. The record points at /files/none.png on the test server.
        submit("/files/none.png", description, tags);
        // This approves everything pending, not only the image submitted above.
        approveAllPending();
    }

    /** Stores the file like the upload storage does and submits it for review; returns its address. */
    static String submit(File file, String description) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(TestServer.base() + "/upload?ext=png").openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(java.nio.file.Files.readAllBytes(file.toPath()));
        String path;
        try (InputStream in = connection.getInputStream()) {
            // The "\A" delimiter makes the whole answer one token. The regex keeps only the "path"
            // value.
            path = new Scanner(in, "UTF-8").useDelimiter("\\A").next().replaceAll(".*\"path\":\"([^\"]+)\".*", "$1");
        }
        // The image is submitted with the single tag "review".
        return submit(path, description, "review");
    }

    /**
     * This registers "fixture" on every call and uploads under the id it gets back. Width, height
     * and mimetype are always 200x80 PNG. Description and tags go into the JSON unescaped, so they
     * must not hold quotes or backslashes.
     */
    static String submit(String path, String description, String... tags) throws Exception {
        String user = post(TestServer.base() + "/app.php/register", "{\"userId\":\"fixture\",\"platform\":\"QQ\"}");
        post(TestServer.base() + "/app.php/uploads/" + user.replaceAll(".*\"id\":(\\d+).*", "$1"),
                "{\"images\":[{\"image_url\":\"" + TestServer.base() + path + "\",\"image_frames\":1,\"image_width\":200,\"image_height\":80,\"mimetype\":\"image/png\","
                + "\"tagList\":[\"" + String.join("\",\"", tags) + "\"],\"description\":\"" + description + "\"}]}");
        return TestServer.base() + path;
    }

    /** Approves every pending image as admin 1 and returns their JSON, one a line. */
    static String approveAllPending() throws Exception {
        StringBuilder all = new StringBuilder();
        // The loop ends only when getEdit2 answers something other than 200. Each approval has to
        // take an image off the pending list, or the loop never ends.
        for (String one; (one = get(TestServer.base() + "/app.php/getEdit2")) != null; ) {
            all.append(one).append('\n');
            // The image id is read from the leading {"id":N of the pending JSON.
            post(TestServer.base() + "/app.php/shenhe/1/" + one.replaceAll("^\\{\"id\":(\\d+).*", "$1") + "/123", "{}");
        }
        return all.toString();
    }

    /** The body, or null when the server answers an error. */
    static String get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Any status other than 200 gives null. approveAllPending uses that as its "nothing left"
        // signal.
        if (connection.getResponseCode() != 200) {
            return null;
        }
        try (InputStream in = connection.getInputStream()) {
            // An empty body makes Scanner.next throw NoSuchElementException.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    static String post(String url, String body) throws Exception {
        return Launcher.post(url, body.getBytes("UTF-8"));
    }

    /** Idles the main looper until the condition holds, at most 10 s. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 200 rounds of 50 ms makes about 10 s of sleeping. The condition is checked once
        // more after the loop, so a late success still passes.
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue("condition not met in time", condition.call());
    }
}
