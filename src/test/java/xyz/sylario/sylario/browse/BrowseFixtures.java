/*
 * Test helpers that put approved images on the local server over HTTP and then step the
 * Robolectric main looper until the app reaches a given state. approvedImage registers a user on
 * its first call and keeps that user's id in the static user field. It then draws a PNG, uploads
 * it, records it with its tags and description, and approves pending items in a loop. waitFor
 * advances the main looper's clock and checks a condition, so work posted to the main thread gets
 * to run between checks.
 */
package xyz.sylario.sylario.browse;

import android.os.Looper;

import org.robolectric.Shadows;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import xyz.sylario.sylario.Launcher;
import xyz.sylario.sylario.TestServer;

/** Puts approved images on the local server through its API, and waits for the app. */
class BrowseFixtures {
    /**
     * Server id of the registered user, taken from the register reply on the first approvedImage
     * call. Because the field is static, every later call in the same JVM reuses it.
     */
    static String user;

    /** Uploads one PNG with these tags and description, approves what is pending; returns its url. */
    static String approvedImage(String description, String... tags) throws Exception {
        String base = TestServer.base();
        if (user == null) {
            user = post(base + "/app.php/register", "{\"userId\":\"browse\",\"platform\":\"QQ\",\"nickname\":\"browse\"}")
                    .replaceAll(".*\"id\":(\\d+).*", "$1");
        }
        BufferedImage image = new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        // The fill colour comes from the description's hash, so different descriptions usually
        // give different PNG bytes; Color(int) uses only the low 24 bits as RGB.
        g.setColor(new Color(description.hashCode()));
        g.fillRect(0, 0, 60, 40);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        HttpURLConnection c = (HttpURLConnection) new URL(base + "/upload?ext=png").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(png.toByteArray());
        // The path value in the upload reply is appended to base to form the image url, so a path
        // of /files/x.png gives base + /files/x.png.
        String url = base + read(c.getInputStream()).replaceAll(".*\"path\":\"([^\"]+)\".*", "$1");
        StringBuilder tagList = new StringBuilder();
        for (String t : tags) {
            // Builds a JSON string array: tags a and b give "a","b", and with no tags the list
            // stays empty.
            tagList.append(tagList.length() == 0 ? "" : ",").append('"').append(t).append('"');
        }
        post(base + "/app.php/uploads/" + user, "{\"images\":[{\"image_url\":\"" + url
                + "\",\"image_width\":60,\"image_height\":40,\"image_frames\":1,\"mimetype\":\"image/png\",\"tagList\":["
                + tagList + "],\"description\":\"" + description + "\"}]}");
        // Approves pending items one at a time until getEdit2 answers with an HTTP error that
        // HttpURLConnection raises as FileNotFoundException. Items left pending by earlier calls
        // get approved as well as this one.
        while (true) {
            String pending;
            try {
                pending = read(new URL(base + "/app.php/getEdit2").openStream());
            } catch (FileNotFoundException none) {
                return url;
            }
            // The leading id of the pending item is spliced into the shenhe path; the reply body
            // is ignored.
            post(base + "/app.php/shenhe/1/" + pending.replaceAll("^\\{\"id\":(\\d+).*", "$1") + "/123", "");
        }
    }

    static String post(String url, String body) throws Exception {
        return Launcher.post(url, body.getBytes("UTF-8"));
    }

    static String read(InputStream in) {
        try (Scanner s = new Scanner(in, "UTF-8")) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // stream as one token; on an empty stream next() throws NoSuchElementException.
            return s.useDelimiter("\\A").next();
        }
    }

    /** Runs the main looper on (its clock 50 ms a step) until the condition holds, at most ~10 s. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // 200 rounds of 50 ms looper time give at most about 10 s of simulated time. Each round
        // also sleeps 50 ms for real, so a condition that never holds costs at least 10 s of wall
        // time.
        for (int i = 0; i < 200; i++) {
            // Moves the main looper's clock on by 50 ms and runs the tasks that fall due within
            // that step.
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            if (condition.call()) {
                return;
            }
            // The real sleep lets background threads, such as network and disk work, post their
            // results before the next step.
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }
}
