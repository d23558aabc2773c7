package xyz.sylario.sylario.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Shows a list of items as soon as it is built; a tap reports the item's position.
 */
public class CommonMenuDialog {

    public interface DialogClickListener {
        void onItemClick(int position);
    }

    /**
     * Items are listed in the order given, so position is the index into items; the dialog closes
     * after a tap.
     */
    public CommonMenuDialog(Context context, String title, final DialogClickListener listener, String... items) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onItemClick(which);
                    }
                })
                .show();
    }
}
