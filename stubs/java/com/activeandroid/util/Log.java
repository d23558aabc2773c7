// Stands in for ActiveAndroid's util.Log (com.activeandroid, not served): hands on to android.util.Log.
package com.activeandroid.util;

public final class Log {

    public static int w(String tag, String msg) {
        // Always logs here; ActiveAndroid logs only when its logging is enabled.
        return android.util.Log.w(tag, msg);
    }
}
