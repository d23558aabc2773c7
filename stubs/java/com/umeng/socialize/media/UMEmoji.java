// Stands in for the umeng social SDK's UMEmoji (com.umeng.socialize, not served): an animated
// image shared as an emoji.
package com.umeng.socialize.media;

import android.content.Context;

import java.io.File;

public class UMEmoji extends UMImage {

    public UMEmoji(Context context, File file) {
        super(context, file);
    }
}
