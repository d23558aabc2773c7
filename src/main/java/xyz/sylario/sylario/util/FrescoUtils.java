/*
 * Copies images out of the Fresco disk caches into a folder under external storage, clears that
 * folder, registers files with the media store, and finds cached images by URI.
 * getCachedImageOnDisk and isImageDownloaded build the same encoded cache key and check both the
 * main disk cache and the small-image disk cache. A file found there can then be passed to
 * copyFileToLocalStorage or copyFiletoFile, which both write into the TMP_DIR folder through
 * copyFileUsingFileStreams. removeTmpDir deletes that same folder, so it must run only after any
 * copied file is no longer in use.
 */
package xyz.sylario.sylario.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.CacheKey;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.request.ImageRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import xyz.sylario.sylario.activity.Fullscreen2Activity;

public class FrescoUtils {

    /**
     * Folder name appended to the external storage root; removeTmpDir and both copy methods build
     * the same path from it, so changing it moves all three together.
     */
    public static String TMP_DIR = "/\u9017\u56fetmp";

    /**
     * Removes the temp folder with the images copied into it.
     */
    public static void removeTmpDir() {
        String tmpPath = Environment.getExternalStorageDirectory().getAbsolutePath() + TMP_DIR;
        File tmpDir = new File(tmpPath);
        Fullscreen2Activity.deleteRecursively(tmpDir);
    }

    public static String copyFileToLocalStorage(Context context, File srcFile, String imageUrl) {
        Log.i("MainListAdapter", srcFile.getAbsolutePath() + "/" + srcFile.getName());

        File file = Environment.getExternalStorageDirectory();
        String tmpPath = file.getAbsolutePath() + TMP_DIR;
        File tmpDir = new File(tmpPath);
        // mkdirs creates any missing parent folders and leaves an existing folder untouched.
        tmpDir.mkdirs();

        String[] pics = imageUrl.split("/");
        String fileName = pics[pics.length - 1];
        File destFile = new File(tmpDir, fileName);
        copyFileUsingFileStreams(srcFile, destFile);
        return destFile.getAbsolutePath();
    }

    /**
     * Same copy as copyFileToLocalStorage, but returns the destination File instead of its path.
     */
    public static File copyFiletoFile(File srcFile, String imageUrl) {
        File file = Environment.getExternalStorageDirectory();
        String tmpPath = file.getAbsolutePath() + TMP_DIR;
        File tmpDir = new File(tmpPath);
        tmpDir.mkdirs();

        String[] pics = imageUrl.split("/");
        String fileName = pics[pics.length - 1];
        File destFile = new File(tmpDir, fileName);
        copyFileUsingFileStreams(srcFile, destFile);

        return destFile;
    }

    public static void copyFileUsingFileStreams(File source, File dest) {
        FileInputStream input = null;
        FileOutputStream output = null;
        try {
            input = new FileInputStream(source);
            output = new FileOutputStream(dest);
            byte[] buf = new byte[1024];
            int bytesRead;
            // read returns -1 at end of stream, which ends the loop; each pass writes only the
            // bytes actually read into the 1024-byte buffer.
            while ((bytesRead = input.read(buf)) > 0) {
                output.write(buf, 0, bytesRead);
            }
        } catch (Exception e1) {

        } finally {
            try {
                input.close();
                output.close();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    public static void notifySystemPicture(Context context, String file, String filename){
                /*通知系统更新图片*/
        try {
            MediaStore.Images.Media.insertImage(context.getContentResolver(), file, filename, null);
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + file)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports whether the URI's encoded image is in either Fresco disk cache; a null URI gives
     * false.
     */
    public static boolean isImageDownloaded(Uri uri) {
        boolean isDownloaded = false;
        if (uri != null) {
            CacheKey cacheKey =
                    DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(ImageRequest.fromUri(uri), null);

            isDownloaded =
                    ImagePipelineFactory.getInstance().getMainFileCache().hasKey(cacheKey) || ImagePipelineFactory.getInstance().getSmallImageFileCache().hasKey(cacheKey);
        }
        return isDownloaded;
    }

    public static File getCachedImageOnDisk(Uri uri) {
        File localFile = null;
        if (uri != null) {
            CacheKey cacheKey = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(ImageRequest.fromUri(uri), null);
            if (ImagePipelineFactory.getInstance().getMainFileCache().hasKey(cacheKey)) {
                // The main cache is checked first, so a key present in both caches resolves to the
                // main cache's file; a null URI or a miss in both caches returns null.
                localFile = ((FileBinaryResource) ImagePipelineFactory.getInstance().getMainFileCache().getResource(cacheKey)).getFile();
            } else if (ImagePipelineFactory.getInstance().getSmallImageFileCache().hasKey(cacheKey)) {
                localFile = ((FileBinaryResource) ImagePipelineFactory.getInstance().getSmallImageFileCache().getResource(cacheKey)).getFile();
            }
        }
        return localFile;
    }
}
