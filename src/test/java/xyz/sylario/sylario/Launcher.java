/*
 * Seeds the local server with one approved image over plain HTTP, then opens the main screen
 * against it. A user is registered, a generated 240x160 orange PNG is uploaded and submitted under
 * that user's id, and the pending entry is read back and approved. Each step pulls the id or path
 * it needs out of the previous JSON response with a regular expression. post is the HTTP helper
 * that other fixtures also call, and printTexts walks the drawn view tree.
 */
package xyz.sylario.sylario;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

/**
 * The start command (see README): starts the local server, gives it one approved image through
 * its API, launches MainTabActivity under Robolectric, prints the texts on the screen and writes
 * the screen to target/screen.png. Run only by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
    @Test
    public void start() throws Exception {
        String base = TestServer.base();
        System.out.println("local server: " + base);
        String user = post(base + "/app.php/register", "{\"userId\":\"launcher\",\"platform\":\"QQ\",\"nickname\":\"launcher\"}".getBytes());
        // The greedy leading .* makes the capture the last "id": number in the response, so
        // {"id":7,"nickname":"launcher"} gives "7"; with no match, replaceAll returns the whole
        // response unchanged.
        String id = user.replaceAll(".*\"id\":(\\d+).*", "$1");
        BufferedImage image = new BufferedImage(240, 160, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.ORANGE);
        g.fillRect(0, 0, 240, 160);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        String path = post(base + "/upload?ext=png", png.toByteArray()).replaceAll(".*\"path\":\"([^\"]+)\".*", "$1");
        // The upload answers with a path only, so the image URL is base plus that path; width,
        // height and frame count match the generated picture.
        post(base + "/app.php/uploads/" + id, ("{\"images\":[{\"image_url\":\"" + base + path
                + "\",\"image_width\":240,\"image_height\":160,\"image_frames\":1,\"mimetype\":\"image/png\","
                + "\"tagList\":[\"orange\"],\"description\":\"an orange card\"}]}").getBytes());
        // The \A delimiter makes the Scanner return the whole response body as a single token.
        String pending = new Scanner(new URL(base + "/app.php/getEdit2").openStream()).useDelimiter("\\A").next();
        String imageId = pending.replaceAll(".*\"id\":(\\d+).*", "$1");
        // The 1 in the path is the admin id TestServer starts the server with.
        post(base + "/app.php/shenhe/1/" + imageId + "/123", "{\"description\":\"an orange card\"}".getBytes());

        MainTabActivity activity = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        // This waits about five seconds in all: the real sleeps let work on other threads finish,
        // and each idle runs whatever has been posted to the main looper meanwhile.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // Fresco fades an image in from the first draw that shows it: draw once, then after the fade
        root.draw(new Canvas(bitmap));
        // Advancing the main looper's clock by 500 ms lets the fade complete before the second
        // draw overwrites the bitmap.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen written to app/target/screen.png");
    }

    /**
     * Setting doOutput makes HttpURLConnection send a POST, and the JSON content type is sent even
     * for raw PNG bytes. An error status makes getInputStream throw, and an empty body makes
     * next() throw NoSuchElementException, so either one fails the caller.
     */
    public static String post(String url, byte[] body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        connection.getOutputStream().write(body);
        try (InputStream in = connection.getInputStream()) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    /**
     * Visits views depth-first in child order and prints every non-empty TextView text, including
     * Buttons and EditTexts; an INVISIBLE or GONE view hides its whole subtree.
     */
    static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
