// Stands in for Videokit (fr.enoent.videokit, the ffmpeg library, not served): hands the
// arguments to Debian's ffmpeg executable and waits for it.
package fr.enoent.videokit;

import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class Videokit {

    private static final Videokit INSTANCE = new Videokit();

    public static Videokit getInstance() {
        return INSTANCE;
    }

    /** Runs `ffmpeg -nostdin <args>`; true when ffmpeg exits with 0. */
    public boolean process(String[] args) {
        List<String> command = new ArrayList<String>(Arrays.asList("ffmpeg", "-nostdin"));
        command.addAll(Arrays.asList(args));
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            String output = new String(process.getInputStream().readAllBytes());
            int code = process.waitFor();
            if (code != 0) Log.e("Videokit", "ffmpeg exited with " + code + ": " + output);
            return code == 0;
        } catch (IOException e) {
            Log.e("Videokit", "ffmpeg did not run", e);
            return false;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }
}
