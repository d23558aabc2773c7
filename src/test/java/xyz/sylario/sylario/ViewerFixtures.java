package xyz.sylario.sylario;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.request.ImageRequest;

import org.robolectric.shadows.ShadowLooper;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.function.IntPredicate;

import javax.imageio.ImageIO;

import xyz.sylario.sylario.net.model.MyImages;
import xyz.sylario.sylario.util.FrescoUtils;

import static org.junit.Assert.assertTrue;

/** Images served by the local server (approved, with their ids), cached by Fresco; tiny GIFs. */
public class ViewerFixtures {
    /**
     * Appended to the nanoTime so two tags made in the same nanosecond still differ.
     */
    static int count;

    /** A w x h PNG, left half red, right half blue. */
    public static byte[] png(int w, int h) throws Exception {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.RED);
        g.fillRect(0, 0, w / 2, h);
        g.setColor(Color.BLUE);
        // w - w / 2 covers odd widths, e.g. w = 5: red gets 2 columns and blue 3, starting at x =
        // 2.
        g.fillRect(w / 2, 0, w - w / 2, h);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** A 3-frame 40x30 GIF made by ffmpeg. */
    public static byte[] gif() throws Exception {
        File file = File.createTempFile("fixture", ".gif");
        // Needs ffmpeg on the PATH; -y overwrites the empty temp file and -nostdin stops it
        // waiting on input.
        Process p = new ProcessBuilder("ffmpeg", "-nostdin", "-y", "-f", "lavfi", "-i", "testsrc=size=40x30:rate=10",
                "-frames:v", "3", file.getPath()).redirectErrorStream(true).start();
        // Drains the merged output so ffmpeg cannot block on a full pipe; the exit code is not
        // checked.
        p.getInputStream().readAllBytes();
        p.waitFor();
        return Files.readAllBytes(file.toPath());
    }

    /** Uploads the bytes, has them approved (uploadshenhe by admin 1) and returns the listed image. */
    public static MyImages.MyImage serve(byte[] bytes, String ext, int w, int h, int frames) throws Exception {
        String base = TestServer.base();
        // The tag serves as both the user id and the image's only tag, so a search by it finds
        // just this image.
        String tag = "viewer" + System.nanoTime() + (count++);
        Launcher.post(base + "/app.php/register", ("{\"userId\":\"" + tag + "\",\"platform\":\"QQ\",\"nickname\":\"v\"}").getBytes());
        String path = Launcher.post(base + "/upload?ext=" + ext, bytes).replaceAll(".*\"path\":\"([^\"]+)\".*", "$1");
        Launcher.post(base + "/app.php/uploadshenhe/1", ("{\"images\":[{\"image_url\":\"" + base + path + "\",\"image_width\":" + w
                + ",\"image_height\":" + h + ",\"image_frames\":" + frames + ",\"tagList\":[\"" + tag + "\"]}]}").getBytes());
        MyImages.MyImage image = new MyImages.MyImage();
        // If the search lists nothing, the regex leaves the body unchanged and parseInt throws
        // NumberFormatException.
        image.setId(Integer.parseInt(search(tag).replaceAll(".*\"id\":(\\d+).*", "$1")));
        image.setImage_url(base + path);
        image.setImage_width(w);
        image.setImage_height(h);
        image.setImage_frames(frames);
        image.setTag(tag);
        return image;
    }

    public static String search(String tag) throws Exception {
        return new Scanner(new URL(TestServer.base() + "/app.php/search/" + tag).openStream()).useDelimiter("\\A").next();
    }

    /** Fetches the image into Fresco's disk cache and returns the cached file. */
    public static File cache(MyImages.MyImage image) throws Exception {
        // The URL must match the one the app looks up, or the cached file will not be found.
        final Uri uri = Uri.parse(image.getAppropriatedUrl());
        Fresco.getImagePipeline().prefetchToDiskCache(ImageRequest.fromUri(uri), null);
        // For a URL that cannot be fetched this ends in the 10 s timeout.
        return waitFor(new Callable<File>() {
            public File call() {
                return FrescoUtils.getCachedImageOnDisk(uri);
            }
        });
    }

    /** Polls (idling the main looper) until the answer is non-null and not false, at most 10 s. */
    public static <T> T waitFor(Callable<T> check) throws Exception {
        // 100 tries, 100 ms apart, make about 10 s. Boolean.FALSE and null mean "not yet"; any
        // other value, TRUE included, is returned.
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper();
            T answer = check.call();
            if (answer != null && !Boolean.FALSE.equals(answer)) {
                return answer;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("timed out");
    }

    /**
     * Checks that the caption lies inside the image's lower half and returns how many pixels of
     * each exported frame (d*.jpg in the folder) under it pass the test: none where one is missing.
     */
    public static int captionPixels(File dir, View image, View caption, IntPredicate test) {
        int[] at = new int[2], box = new int[2];
        image.getLocationInWindow(at);
        caption.getLocationInWindow(box);
        // The caption's offset inside the image, e.g. image at (0,200) and caption at (10,380)
        // give left 10, top 180; with h = 300, top must be at least 150.
        int left = box[0] - at[0], top = box[1] - at[1];
        int h = image.getHeight();
        assertTrue("caption at " + left + "," + top, left >= 0 && left + caption.getWidth() <= image.getWidth()
                && top >= h / 2 && top + caption.getHeight() <= h);
        // The worst frame decides. With no matching files the result is Integer.MAX_VALUE, and a
        // dir that is not a directory makes listFiles return null.
        int fewest = Integer.MAX_VALUE;
        for (File file : dir.listFiles((d, n) -> n.startsWith("d") && n.endsWith(".jpg"))) {
            Bitmap frame = BitmapFactory.decodeFile(file.getPath());
            int count = 0;
            // View coordinates are used directly as frame pixels, so each frame must be at least
            // the image view's size or getPixel throws.
            for (int x = left; x < left + caption.getWidth(); x++) {
                for (int y = top; y < top + caption.getHeight(); y++) {
                    count += test.test(frame.getPixel(x, y)) ? 1 : 0;
                }
            }
            fewest = Math.min(fewest, count);
        }
        return fewest;
    }
}
