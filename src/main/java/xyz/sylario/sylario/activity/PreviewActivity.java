/*
 * Shows one local image file at full screen width inside a Fresco drawee, centred vertically, and
 * offers to save or share it on a long press. onCreate reads the "path" extra into imagePath and
 * decodes only the image bounds. From those it sizes the view to the screen width while keeping
 * the aspect ratio, evicts any cached copy of that file URI, then loads the file resized to that
 * size. A tap on the root finishes the activity. The long-press menu either copies the file into a
 * "sylario" folder through saveImage and copyFile, or hands it to MyShareutils with the share
 * service made in onCreate.
 */
package xyz.sylario.sylario.activity;

import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import xyz.sylario.sylario.R;
import xyz.sylario.sylario.net.model.MyImages;
import xyz.sylario.sylario.util.CommonMenuDialog;
import xyz.sylario.sylario.util.FrescoUtils;
import xyz.sylario.sylario.util.MyShareutils;
import xyz.sylario.sylario.util.SysTool;

public class PreviewActivity extends AppCompatActivity {

    private String tag = "PreviewActivity";
    @Bind(R.id.iv_image)
    ImageView iv_image;

    @Bind(R.id.rl_root)
    RelativeLayout rl_root;
    @Bind(R.id.simpleDraweeView)
    SimpleDraweeView simpleDraweeView;

    /**
     * Created in onCreate and passed to MyShareutils when the share item is chosen.
     */
    UMSocialService umSocialService;

    /**
     * Absolute file path from the "path" intent extra, read by loading, saving and sharing alike.
     */
    String imagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        umSocialService = UMServiceFactory.getUMSocialService("com.umeng.share");
        // Must follow setContentView, because the binder looks views up in the inflated layout,
        // and rl_root is used on the next line.
        ButterKnife.bind(this);
        imagePath = this.getIntent().getStringExtra("path");
        rl_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                PreviewActivity.this.finish();
            }
        });
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // With inJustDecodeBounds, decodeFile only fills outWidth and outHeight and allocates no
        // pixels.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, opts);
        simpleDraweeView.setController(null);
        int imageHeight = opts.outHeight;
        int imageWidth = opts.outWidth;
        Log.e(tag,"imageWIdth = "+imageWidth+"imaheHeight="+imageHeight);
        int w= SysTool.getScreenWidth(this);
        // Scales the height to keep the aspect ratio; the 1.0 makes the division floating point.
        // Example: screen width 1080 and a 500x1000 image give h = 1080*1000/500 = 2160.
        int h = (int) (1.0*w*imageHeight/imageWidth);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w,h);
        // Centres the view vertically. A screen height of 1920 with h = 1080 gives a margin of
        // 420. With h = 2160 the value is -120, which is clamped to 0 so the image starts at the
        // top.
        int deltaY = (SysTool.getScreenHeight(this)-h)/2;
        if(deltaY<0){
            deltaY=0;
        }
        params.topMargin =deltaY;
        simpleDraweeView.setLayoutParams(params);
//清除该路径的缓存
        Fresco.getImagePipelineFactory().getMainFileCache().remove(new SimpleCacheKey("file://"+imagePath));
        Fresco.getImagePipelineFactory().getSmallImageFileCache().remove(new SimpleCacheKey("file://"+imagePath));
        Fresco.getImagePipeline().evictFromCache(Uri.parse("file://"+imagePath));
        // Passing the view size lets Fresco decode a large image at a reduced size instead of at
        // full resolution.
        ResizeOptions resizeOptions = new ResizeOptions(w, h);

        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse("file://"+imagePath)).setResizeOptions(resizeOptions).build();

        AbstractDraweeController draweeController = Fresco.newDraweeControllerBuilder()
                                .setAutoPlayAnimations(true).setImageRequest(imageRequest).build();
        simpleDraweeView.setController(draweeController);
        simpleDraweeView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showMenuDialog();
                // Returning true consumes the long press, so no click is also delivered for it.
                return true;
            }
        });
    }

    final void showMenuDialog(){
        // Positions follow the order of the two labels passed last: 0 is the first label and runs
        // saveImage, 1 is the second and runs the share.
        new CommonMenuDialog(this, "", new CommonMenuDialog.DialogClickListener() {
            @Override
            public void onItemClick(int position) {

                switch (position){
                    case 0:
                        saveImage();
                       break;
                    case 1:
                       File f = new File(imagePath);

                        MyImages.MyImage image = new MyImages.MyImage();
                        // Only a lowercase ".gif" ending marks the image as multi-frame (2). Any
                        // other path, including ".GIF", counts as one frame.
                        if(imagePath.endsWith(".gif")){
                            image.setImage_frames(2);
                        }else {
                            image.setImage_frames(1);
                        }

                        new MyShareutils().share(PreviewActivity.this,f,image,umSocialService);
                        break;
                }
            }
        },"保存到手机", "分享");
    }

    /**
     * Copies the image into a "sylario" folder under external storage, keeping the last path segment
     * as the file name. An existing file with that name is replaced.
     */
    final void saveImage(){
        File oldFile = new File(imagePath);
        // The last segment after splitting on "/" becomes the new name, e.g. "/a/b/pic.jpg" gives
        // "pic.jpg".
        String[] fileNameList = imagePath.split("/");
        // mkdirs creates the folder and any missing parents; its boolean result is not checked.
        new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+"sylario").mkdirs();
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+"sylario"+"/"+fileNameList[fileNameList.length-1]);


        try {
            // Deleting and recreating leaves an empty target file. An IOException here is only
            // printed, and the copy is still attempted.
            file.delete();
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();

        }


        try {
            copyFile(oldFile,file);
            // Shown only after copyFile returns, which means the copy and the media notification
            // both completed.
            Toast.makeText(PreviewActivity.this,"保存成功!",Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(PreviewActivity.this,"请重试!",Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * 复制文件
     * @param src
     * @param dst
     * @throws IOException
     */
    public void copyFile(File src, File dst) throws IOException
    {
        // Both streams are closed however the copy ends.
        try (InputStream ins = new FileInputStream(src); OutputStream ous = new FileOutputStream(dst))
        {
            // Copies in chunks of up to 1024 bytes, writing only the len bytes that each read
            // actually filled.
            byte[] buffer = new byte[1024];
            int len;
            // Stops at end of stream, where read returns -1.
            while ((len = ins.read(buffer)) > 0)
            {
                ous.write(buffer, 0, len);
            }
        }

        // Runs only after the try block has closed both streams, so the destination file is fully
        // written. An exception during the copy skips this call.
        FrescoUtils.notifySystemPicture(this,dst.getAbsolutePath(),src.getAbsolutePath()+"/"+src.getName());
    }
}
