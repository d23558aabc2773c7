/*
 * Sends text-recognition requests over http: encodeBase64File turns an image file into one base64
 * line, and request POSTs an already built form body and returns the answer as a string.
 */
package xyz.sylario.sylario.util;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Text recognition over http: the image goes as base64 inside a form body.
 */
public class BaiduOCR {

    public static String encodeBase64File(File file) throws IOException {
        // The whole file is read into memory; readFully throws EOFException if the file yields
        // fewer bytes than its reported length.
        byte[] buffer = new byte[(int) file.length()];
        DataInputStream in = new DataInputStream(new FileInputStream(file));
        in.readFully(buffer);
        in.close();
        // NO_WRAP keeps the output on one line with no newlines.
        return Base64.encodeToString(buffer, Base64.NO_WRAP);
    }

    /**
     * POSTs httpArg as the form body and returns the answer's body.
     */
    public static String request(String httpUrl, String httpArg) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(httpUrl).openConnection();
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        connection.setDoOutput(true);
        OutputStream out = connection.getOutputStream();
        // httpArg is written as its UTF-8 bytes with no further encoding, so the caller passes a
        // finished form body.
        out.write(httpArg.getBytes("UTF-8"));
        out.close();
        // Throws IOException for an error status, so callers see failures as exceptions, not as
        // bodies.
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            body.write(buffer, 0, n);
        }
        in.close();
        connection.disconnect();
        return body.toString("UTF-8");
    }
}
