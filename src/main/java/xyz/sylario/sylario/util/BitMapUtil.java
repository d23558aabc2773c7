package xyz.sylario.sylario.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitMapUtil {

    /**
     * Writes the image (the first frame of an animation) as a new temporary JPEG file.
     */
    public static File file2JPEG(File file) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        // createTempFile puts the file in the temporary directory; the caller is left to delete
        // it.
        File jpeg = File.createTempFile("sylario", ".jpg");
        FileOutputStream out = new FileOutputStream(jpeg);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // Frees the pixels at once; the bitmap is not used after this.
        bitmap.recycle();
        return jpeg;
    }
}
