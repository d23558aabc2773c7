// Stands in for the umeng social SDK's UMImage (com.umeng.socialize, not served): an image to
// share, kept as its file path in the public field `path`.
package com.umeng.socialize.media;

import android.content.Context;

import java.io.File;

public class UMImage {

    public final String path;

    public UMImage(Context context, String path) {
        this.path = path;
    }

    public UMImage(Context context, File file) {
        this(context, file.getAbsolutePath());
    }
}
