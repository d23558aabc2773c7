/*
 * Streams a local file as the raw body of a POST to the upload address, taken from the
 * sylario.upload system property or the built-in default, with ext added as a query parameter. The
 * copy loop reports progress after every chunk. Once the body is sent, the whole answer is read
 * into memory and handed to the complete listener. An exception at any step becomes a failure call
 * instead.
 */
package xyz.sylario.sylario.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.upyun.block.api.listener.CompleteListener;
import com.upyun.block.api.listener.ProgressListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Uploads a file to the storage on a background thread; both listeners are called on the main
 * thread, the complete listener with the storage's answer.
 */
public class UpyUploadUtil {

    public static void uploadImage(Context context, final String ext, final File file,
                                   final CompleteListener completeListener, final ProgressListener progressListener) {
        // Built on the calling thread but bound to the main looper, so every post below runs on
        // the main thread whatever thread called this method.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread() {
            @Override
            public void run() {
                try {
                    final long total = file.length();
                    HttpURLConnection connection = (HttpURLConnection) new URL(
                            System.getProperty("sylario.upload", "http://v0.api.upyun.com/sylario") + "?ext=" + ext).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Content-Type", "application/octet-stream");
                    connection.setDoOutput(true);
                    // Fixed-length mode streams the body without buffering all of it, but needs
                    // exactly total bytes. A file that changes size while it is being sent makes
                    // the write or close throw.
                    connection.setFixedLengthStreamingMode(total);
                    OutputStream out = connection.getOutputStream();
                    InputStream in = new FileInputStream(file);
                    byte[] buffer = new byte[8192];
                    long sent = 0;
                    // One progress event per read: a 20000-byte file gives 8192, 16384 and 20000,
                    // each against a total of 20000.
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                        sent += n;
                        // Copied to a final local because sent keeps changing while the posted
                        // Runnable runs later.
                        final long current = sent;
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                progressListener.a(current, total);
                            }
                        });
                    }
                    in.close();
                    out.close();
                    // Reading the answer throws for an error status, which lands in the catch
                    // below as a failure.
                    InputStream response = connection.getInputStream();
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    for (int n; (n = response.read(buffer)) != -1; ) {
                        body.write(buffer, 0, n);
                    }
                    response.close();
                    connection.disconnect();
                    final String result = body.toString("UTF-8");
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            completeListener.a(true, result, null);
                        }
                    });
                } catch (final Exception e) {
                    e.printStackTrace();
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            completeListener.a(false, null, e.toString());
                        }
                    });
                }
            }
        }.start();
    }
}
