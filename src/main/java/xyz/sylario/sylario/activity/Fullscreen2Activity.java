/*
 * Shows one image from the launching intent as large as it fits above a strip of buttons, with
 * actions to share, edit, save or favourite it. onCreate binds the views and creates the share
 * service. It then calls setupImage, which reads the image, sizes and centres the view, chooses an
 * animated or a resized request, and wires the click handlers. A tap anywhere closes the screen. A
 * long press opens a menu whose save item goes through saveImageDelayed to saveToLocalStorage.
 * Saving and editing both copy the file out of Fresco's disk cache, and the edit path first clears
 * its working folder with deleteRecursively.
 */
package xyz.sylario.sylario.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import de.greenrobot.event.EventBus;

import java.io.File;

import xyz.sylario.sylario.R;
import xyz.sylario.sylario.db.DBHelper;
import xyz.sylario.sylario.event.Tab3Event;
import xyz.sylario.sylario.net.model.MyImages;
import xyz.sylario.sylario.util.CommonMenuDialog;
import xyz.sylario.sylario.util.FrescoUtils;
import xyz.sylario.sylario.util.MyShareutils;
import xyz.sylario.sylario.util.SysTool;

@Deprecated
public class Fullscreen2Activity extends AppCompatActivity {

    @Bind(R.id.rl_root)
    RelativeLayout rl_root;

    @Bind(R.id.simpleDraweeView)
    SimpleDraweeView simpleDraweeView;

    @Bind(R.id.tv_share)
    TextView tv_share;

    @Bind(R.id.tv_edit)
    TextView tv_edit;

    /**
     * Set by setupImage from the intent's "bundle" extra, under the key "image". Every handler
     * below reads it.
     */
    MyImages.MyImage image;

    /**
     * Created once in onCreate and reused by both share paths: the share button and menu item 2.
     */
    UMSocialService shareService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen);
        // Binding must happen before setupImage, because setupImage reads and resizes the bound
        // views.
        ButterKnife.bind(this);
        shareService = UMServiceFactory.getUMSocialService("com.umeng.share");
        setupImage();

    }

    //删除以File参数的文件夹以及内部所有文件
    public static void deleteFile(File dirFile){
        // Children are deleted first, so each directory is empty by the time its own delete runs.
        // The boolean results of delete are ignored, so a failure does not stop the rest.
        if( dirFile.isDirectory()){
            File[] files = dirFile.listFiles();
            for (File file : files) {
                deleteFile(file);
            }
        }
        dirFile.delete();
    }
    /**
     * 递归删除文件或文件夹
     * */
    public static void deleteRecursively(File file){
        // A path that is neither a file nor a directory, such as one that does not exist, matches
        // neither branch, and nothing happens.
        if(file.isFile()){
            renameAndDelete(file);
        }else if(file.isDirectory()){
            File[] fileArray = file.listFiles();
            // An empty directory, or one whose listing comes back null, is removed at once.
            // Otherwise every child is removed before the directory itself.
            if(fileArray==null||fileArray.length==0){
                renameAndDelete(file);
            }else{
                for(int i=0;i<fileArray.length;i++){
                    File childFile = fileArray[i];
                    deleteRecursively(childFile);
                }
                renameAndDelete(file);
            }
        }
    }

    /**
     * 重命名后删除
     */
    public static boolean renameAndDelete(File file){
        // Returns false for null input. The result reflects only the delete of the renamed path.
        // If renameTo fails, that path does not exist, delete returns false, and the original file
        // stays.
        boolean isSucceed = false;
        if(null!=file){
            // The new name is the current millisecond count inside the same parent folder, so the
            // rename stays within one directory.
            String to = file.getParent()+File.separator+System.currentTimeMillis();
            File newFile = new File(to);
            file.renameTo(newFile);
            isSucceed = newFile.delete();
        }
        return isSucceed;
    }

    protected void setupImage() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getBundleExtra("bundle");
            image = (MyImages.MyImage) bundle.getSerializable("image");
        }

        // The available box is the full screen width by the screen height minus a 68 dip strip for
        // the buttons.
        int width = SysTool.getScreenWidth(this);
        int height4btns = SysTool.convertDipToPx(this, 68);
        int height = SysTool.getScreenHeight(this) - height4btns;

        String appropriatedUrl = image.getAppropriatedUrl();

        simpleDraweeView.setController(null);
        int img_width = image.getImage_width();
        int img_height = image.getImage_height();

        //根据比例计算是否超过屏幕
        int computedHeight = (int) (img_height * 1.0 * width / img_width);
        // The image is first scaled to the full width, and if that makes it too tall, it is scaled
        // to the full height instead. Example: on a 1080 by 1920 screen where 68 dip is 204 px,
        // height is 1716. A 500 by 1000 image gives 1000*1080/500 = 2160, which is over 1716, so
        // computedHeight becomes 1716 and width becomes 1716*500/1000 = 858.
        if (computedHeight > height) {
            computedHeight = height;
            width = (int) (height * 1.0 * img_width / img_height);
        }

        // The cast means the view must sit directly inside a RelativeLayout for these margins to
        // apply.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) simpleDraweeView.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = computedHeight;
        //设置垂直居中
        if( height >= computedHeight ) {
            // Half of the spare height goes above the view. In the example, 1716 - 1716 gives a
            // top margin of 0.
            int hd2 = (height - computedHeight) >> 1;
            layoutParams.topMargin = hd2;
        }
        //设置居中
        int sWidth = SysTool.getScreenWidth(Fullscreen2Activity.this);
        // The width is compared against a fresh screen width, because the local width may have
        // shrunk above. In the example, (1080 - 858) >> 1 gives a left margin of 111.
        if( width <= sWidth ) {
            int wd2 = (sWidth - width) >> 1;
            layoutParams.leftMargin = wd2;
        }
        simpleDraweeView.setLayoutParams(layoutParams);

        // Images with more than one frame get an autoplaying controller with no resize, which
        // keeps the animation. Single-frame images are decoded at the view's own size, width by
        // computedHeight, which limits their memory.
        if( image.getImage_frames() > 1 ) {
            // take care of animation
            PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder().setAutoPlayAnimations(true);

            AbstractDraweeController ctrl = controllerBuilder.setUri(Uri.parse(appropriatedUrl)).build();
            simpleDraweeView.setController(ctrl);
        }else {
            // resize to limit the size
            ImageRequest request = ImageRequestBuilder//
                    .newBuilderWithSource(Uri.parse(appropriatedUrl))//
                    .setResizeOptions(new ResizeOptions(width, computedHeight))//
                    .build();

            PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder().setOldController(simpleDraweeView.getController());

            AbstractDraweeController ctrl = controllerBuilder.setImageRequest(request).build();
            simpleDraweeView.setController(ctrl);
        }

        // Tapping either the background or the image closes the screen. The long press returns
        // true, so it is consumed and is not also handled as a tap.
        rl_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        simpleDraweeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        simpleDraweeView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showShareMenu(image);
                return true;
            }
        });

        tv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new MyShareutils().share(Fullscreen2Activity.this, image, shareService);
            }
        });

        tv_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(Fullscreen2Activity.this, EditNewActivity.class);
                // The editor only starts when the image is already in Fresco's disk cache.
                // Otherwise the retry toast shows and nothing is copied.
                File cacheFile = FrescoUtils.getCachedImageOnDisk(Uri.parse(appropriatedUrl));
                if (cacheFile != null) {
                    Log.i("saveToLocalStorage", cacheFile.getAbsolutePath() + "/"
                            + cacheFile.getName());

                    File download_dir = Environment.getExternalStorageDirectory();
                    File rootDir = new File(download_dir.getAbsolutePath() + "/sylario_make");
                    // The sylario_make folder is removed with everything in it and then recreated,
                    // so it holds just the one file copied below. mkdir creates only that last
                    // level, under the external storage root.
                    deleteRecursively(rootDir);//递归删除

                    File myDir = new File(download_dir.getAbsolutePath() + "/sylario_make");
                    myDir.mkdir();
                    Log.e("FUCK", "full screen");
                    // The file name is the last segment of image_url, while the bytes come from
                    // the cache entry for appropriatedUrl. Only that name, not a full path, goes
                    // into the "path" extra, together with the image's size and frame count.
                    String[] arr = image.getImage_url().split("/");
                    String fileName = arr[arr.length - 1];

                    File destFile = new File(myDir, fileName);
                    FrescoUtils.copyFileUsingFileStreams(cacheFile, destFile);
                    it.putExtra("path", fileName);
                    it.putExtra("width", image.getImage_width());
                    it.putExtra("height", image.getImage_height());
                    it.putExtra("frames", image.getImage_frames());
                    startActivity(it);

                } else {
                    Toast.makeText(Fullscreen2Activity.this, "请重试!", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Posting with zero delay on a Handler bound to the current thread's looper runs the save on
     * that same thread. It runs only after the current callback, such as the menu click, has
     * returned.
     */
    final void saveImageDelayed( final String url, final String imageUrl) {
        Handler handler = new Handler();
        Runnable r = new Runnable() {
            @Override
            public void run() {
                saveToLocalStorage(url, imageUrl);
            }
        };
        handler.postDelayed(r, 0);
    }

    /**
     * Copies the image already in the Fresco disk cache into the external "sylario" folder and tells
     * the media scanner about it; nothing is downloaded, so an image that is not cached only shows
     * the retry toast.
     */
    final void saveToLocalStorage( String url, String imageUrl) {
        File cacheFile = FrescoUtils.getCachedImageOnDisk( Uri.parse(url));
        if( cacheFile != null ) {
            Log.i("saveToLocalStorage", cacheFile.getAbsolutePath() + "/"
                    + cacheFile.getName());

            File download_dir = Environment.getExternalStorageDirectory();
            File myDir = new File( download_dir.getAbsolutePath() + "/sylario");
            // mkdirs also creates any missing parents, and it simply returns false when the folder
            // already exists, so repeated saves reuse the folder.
            myDir.mkdirs();

            String[] arr = imageUrl.split("/");
            // Example: an imageUrl ending in /cat.gif is saved as cat.gif inside the sylario
            // folder.
            String fileName = arr[arr.length-1];

            File destFile = new File( myDir, fileName);
            FrescoUtils.copyFileUsingFileStreams(cacheFile, destFile);
            FrescoUtils.notifySystemPicture( this, destFile.getAbsolutePath(), fileName);
            Toast.makeText( this, "保存成功!", Toast.LENGTH_SHORT).show();
        }else {
            Toast.makeText( this, "请重试!", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Menu positions match the three labels at the end of the call: 0 saves, 1 favourites, and 2
     * shares.
     */
    private void showShareMenu(final MyImages.MyImage image) {
        final String appropriatedUrl = image.getAppropriatedUrl();
        final String image_url = image.getImage_url();
        new CommonMenuDialog(this, "",
                new CommonMenuDialog.DialogClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        if (position == 0) {
                            saveImageDelayed(appropriatedUrl, image_url);
                        } else if (position == 1) {
                            // Favouriting stores the image and posts Tab3Event(1) on the default
                            // EventBus, so any subscriber learns of the change.
                            DBHelper.insertImage(image);
                            Toast.makeText(Fullscreen2Activity.this, "收藏成功", Toast.LENGTH_SHORT).show();
                            EventBus.getDefault().post(new Tab3Event(1));
                        }
                        // Sharing also stores the image in the database, but without the toast or
                        // the event that item 1 sends.
                        if (position == 2) {
                            DBHelper.insertImage(image);
                            new MyShareutils().share(Fullscreen2Activity.this, image, shareService);
                        }
                    }
                }, "保存到手机", "收藏表情", "分享");
    }
}
