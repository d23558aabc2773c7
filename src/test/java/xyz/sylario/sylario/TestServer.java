package xyz.sylario.sylario;

import java.nio.file.Files;
import java.util.Collections;

import localserver.LocalServer;

/**
 * Starts the local server once for the whole test run (admin id 1) and points the app's
 * addresses at it.
 */
public class TestServer {
    public static String base() throws Exception {
        // The property doubles as a once-only flag. The server starts on a free port with admin
        // ids {1}, and later calls just return the stored base.
        if (System.getProperty("sylario.test.server") == null) {
            LocalServer server = LocalServer.start(0, Collections.singleton(1L),
                    Files.createTempDirectory("sylario-server"));
            String base = "http://127.0.0.1:" + server.port();
            System.setProperty("sylario.test.server", base);
            // All four app addresses derive from the same base.
            System.setProperty("sylario.api", base + "/app.php");
            System.setProperty("sylario.images", base);
            System.setProperty("sylario.ocr", base + "/ocr");
            System.setProperty("sylario.upload", base + "/upload");
        }
        return System.getProperty("sylario.test.server");
    }
}
