/*
 * Builds a cancelable spinner progress dialog with an empty title and a loading message, keeping
 * the latest instance in a field; showing it is left to the caller.
 */
package xyz.sylario.sylario.util;

import android.app.ProgressDialog;
import android.content.Context;

public class MyProgressDialog {
    ProgressDialog dialog;
    public ProgressDialog create(Context context) {
        dialog = new ProgressDialog(context);
        dialog.setTitle("");
        dialog.setMessage("正在加载");
        dialog.setCancelable(true);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setIndeterminate(false);
        return dialog;
    }
}
