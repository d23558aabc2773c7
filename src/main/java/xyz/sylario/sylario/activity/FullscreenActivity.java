/*
 * Shows a swipeable full-screen gallery of the image list passed in the intent, opening at the
 * passed index, with a banner ad. onCreate binds the views, installs a read-only
 * CustomPagerAdapter and loads the ad. checkAdmin then asks the server about the stored user and,
 * on code 0, swaps in an editable adapter that also shows the ignore control. Each page inflates
 * its own view, loads its picture through Fresco and wires the like, ignore, share, edit and
 * long-press menu actions, all reading the shared images list by the page's index. Saving and
 * editing copy the picture from Fresco's disk cache into folders on external storage.
 */
package xyz.sylario.sylario.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import xyz.sylario.sylario.R;
import xyz.sylario.sylario.db.DBHelper;
import xyz.sylario.sylario.event.Tab3Event;
import xyz.sylario.sylario.net.YJServiceUtil;
import xyz.sylario.sylario.net.model.MyImages;
import xyz.sylario.sylario.net.model.UploadResponse;
import xyz.sylario.sylario.net.model.UserInfo;
import xyz.sylario.sylario.util.CommonMenuDialog;
import xyz.sylario.sylario.util.FrescoUtils;
import xyz.sylario.sylario.util.MyShareutils;
import xyz.sylario.sylario.util.SharedPreferenceUtil;
import xyz.sylario.sylario.util.ToastUtil;

public class FullscreenActivity extends Activity {
    CustomPagerAdapter adapter;
    /**
     * The same list object is handed to every adapter built here, and every page action looks its
     * image up in it by index.
     */
    List<MyImages.MyImage> images;
    /**
     * Start index from the intent. Nothing here updates it on swipes, so the admin rebuild jumps
     * the pager back to this index.
     */
    int position;
    @Bind(R.id.pager)
    ViewPager mViewPager;
    UMSocialService shareService;
    @Bind(R.id.relativeLayout)
    RelativeLayout relativeLayout;
    @Bind(R.id.rl_ads)
    RelativeLayout rl_ads;
    private String adsProvider = "baiduAds";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fullscreen);
        ButterKnife.bind(this);
        // Precondition: the caller must put a serializable list under "images". getCount calls
        // size() on it as soon as the pager asks for the page count.
        images=(List<MyImages.MyImage>)getIntent().getSerializableExtra("images");
        // Falls back to the first page when no "pos" extra is given.
        position=getIntent().getIntExtra("pos",0);

        // The first adapter is read-only, so the gallery can be used while the admin check is
        // still pending.
        adapter = new CustomPagerAdapter(this,images,false);
        mViewPager.setAdapter(adapter);

        mViewPager.setCurrentItem(position);

        shareService = UMServiceFactory.getUMSocialService("com.umeng.share");
        // Must be set before any share tap or menu choice, since both pass this service on to
        // MyShareutils.
        adapter.setShareService(shareService);

        // A tap on relativeLayout closes the screen. Taps on the picture itself are handled by the
        // adapter, which also plays a zoom-out animation.
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Records a Umeng analytics event each time the screen opens.
        MobclickAgent.onEvent(this, "+");

        loadAd();
        checkAdmin();
    }

    /**
     * Sends no request when no user is stored. On failure it only prints the stack trace and the
     * read-only adapter stays in place.
     */
    private void checkAdmin() {
        UserInfo userInfo= SharedPreferenceUtil.getUserInfo(this);
        if (userInfo!=null) {
            YJServiceUtil.createService(this).isAdmin(userInfo.getId(),new Callback<UploadResponse>() {
                @Override
                public void success(UploadResponse uploadResponse, Response response) {
                    // Only code 0 grants editing. Any other code leaves the current adapter
                    // untouched.
                    if (uploadResponse.getCode()==0) {
                        // A new adapter is needed because the editable flag is fixed in the
                        // constructor. Setting it on the pager recreates every page, so the ignore
                        // control appears.
                        adapter = new CustomPagerAdapter(FullscreenActivity.this, images,true);
                        mViewPager.setAdapter(adapter);

                        mViewPager.setCurrentItem(position);

                        shareService = UMServiceFactory.getUMSocialService("com.umeng.share");
                        adapter.setShareService(shareService);

                        relativeLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        });

                        // This issues a second ad request, on top of the one from onCreate.
                        loadAd();
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    error.printStackTrace();
                }
            });
        }

    }

    /**
     * Precondition: activity_fullscreen must contain an AdView with id adView. Each call builds
     * and sends a new default ad request.
     */
    final void loadAd() {
        // 广告容器
        AdView mAdView = (AdView) findViewById(R.id.adView);
        // 展示广告图片
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    /**
     * Builds each page on demand from the shared image list. The click handlers cast context to
     * Activity, so the adapter must be constructed with an Activity.
     */
    public static class CustomPagerAdapter extends PagerAdapter {

        Context context;
        LayoutInflater inflater;

        UMSocialService shareService;
        List<MyImages.MyImage> images;
        /**
         * Decides whether each page shows the ignore control. It is read in instantiateItem, so
         * pages that already exist keep the value they were built with.
         */
        private boolean editable;

        public CustomPagerAdapter(Context context, List<MyImages.MyImage> images,boolean editable) {
            this.context = context;
            inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.images=images;
            this.editable=editable;
        }
        public void setShareService(UMSocialService shareService) {
            this.shareService = shareService;
        }

        @Override
        public int getCount() {

            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page view itself is the key object returned by instantiateItem, so identity is
            // enough to match a view to its page.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {

            View itemView = inflater.inflate(R.layout.pager_item, container, false);
            SimpleDraweeView imageView = (SimpleDraweeView) itemView.findViewById(R.id.simpleDraweeView);

            TextView tv_thumb= (TextView)itemView.findViewById(R.id.tv_thumb);
            final TextView tv_ignore= (TextView)itemView.findViewById(R.id.tv_ignore);
            // With editable false the ignore control is hidden and gets no listener at all.
            if (editable ) {
                tv_ignore.setVisibility(View.VISIBLE);
                tv_ignore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The ignore request is chained after a successful thumb request and only
                        // when a user is stored. A failure of either is told.
                        YJServiceUtil.createService(context).thumb(images.get(position).getId(),new Callback<UploadResponse>() {
                            @Override
                            public void success(UploadResponse uploadResponse, Response response) {
                                UserInfo userInfo= SharedPreferenceUtil.getUserInfo(context);
                                if (userInfo!=null) {
                                    long id=images.get(position).getId();
                                    YJServiceUtil.createService(context).ignore(userInfo.getId(),id,new Callback<UploadResponse>() {
                                        @Override
                                        public void success(UploadResponse uploadResponse, Response response) {
                                            ToastUtil.show(context,"连续点击五下屏蔽");
                                        }

                                        @Override
                                        public void failure(RetrofitError error) {
                                            ToastUtil.show(context, "操作失败， 请重试");
                                        }
                                    });
                                }
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                ToastUtil.show(context, "操作失败， 请重试");
                            }
                        });

                    }
                });
            }else {
                tv_ignore.setVisibility(View.GONE);
            }
            // Concatenating with the empty string turns the numeric count into text, e.g. a thumb
            // count of 7 is shown as "7".
            tv_thumb.setText(""+images.get(position).getThumb());
            tv_thumb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The like is shown optimistically: icon, colour and count change before the
                    // server answers. The model's count is not changed, so a count of 7 shows 8 on
                    // every tap, while each tap still sends a thumb request.
                    Drawable drawable = context.getResources().getDrawable( R.mipmap.dt_dianzan_a);
                    // 这一步必须要做,否则不会显示.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    ((TextView) v).setCompoundDrawables(drawable,null, null, null);
                    ((TextView) v).setTextColor(context.getResources().getColor(R.color.dianzan_red));
                    ((TextView) v).setText(""+(images.get(position).getThumb()+1));
                    // Both results are ignored, so a failed like still looks successful on screen.
                    YJServiceUtil.createService(context).thumb(images.get(position).getId(),new Callback<UploadResponse>() {
                        @Override
                        public void success(UploadResponse uploadResponse, Response response) {

                        }

                        @Override
                        public void failure(RetrofitError error) {

                        }
                    });

                }
            });

            // More than one frame is treated as an animation and plays as soon as it loads. One
            // frame or fewer takes the still-image branch.
            if (images.get(position).getImage_frames()>1) {
                DraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setAutoPlayAnimations(true)
                        .setUri(Uri.parse(images.get(position).getAppropriatedUrl())) // 设置uri
                        .build(); // 返回设置好的controller
                imageView.setController(controller);

            }else {

                ImageRequest imageRequest= ImageRequestBuilder.newBuilderWithSource(Uri.parse(images.get(position).getAppropriatedUrl()))
                        .build();
                DraweeController controller =
                        Fresco.newDraweeControllerBuilder()
                                .setOldController(imageView.getController())
                                .setImageRequest(imageRequest)
                                .build();
                imageView.setController(controller);
            }

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((Activity)context).finish();
                    ((Activity)context) .overridePendingTransition(0, R.anim.zoom_out_fullscreen);
                }
            });
            imageView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    MyImages.MyImage image=images.get(position);
                    showImageMenu(image);
                    // Returning true consumes the long press, so the short-click handler that
                    // closes the screen does not also run.
                    return true;
                }
            });

            // The page must be in the container before it is returned, because isViewFromObject
            // and destroyItem both work on this same view.
            container.addView(itemView);

            TextView tv_share = (TextView) itemView.findViewById(R.id.tv_share);
            tv_share.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    MyShareutils myShareutils=new MyShareutils();
                    myShareutils.share(context,images.get(position),shareService);
                }
            });
            TextView tv_edit=(TextView)itemView.findViewById(R.id.tv_edit);

            tv_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(context, EditNewActivity.class);
                    // Editing works only on a picture Fresco has already written to its disk
                    // cache. Otherwise the user is told to retry and no editor opens.
                    File cachedFile= FrescoUtils.getCachedImageOnDisk(Uri.parse(images.get(position).getAppropriatedUrl()));

                    if (cachedFile!=null) {
                        Log.i("saveToLocalStorage", cachedFile.getAbsolutePath() + "/" + cachedFile.getName());
                        File pictureFileDir =  Environment.getExternalStorageDirectory();

                        String fileDir=pictureFileDir.getAbsolutePath()+ "/sylario_make";
                        // The sylario_make directory is wiped on every edit, so only the file copied
                        // here exists when the editor opens. The editor receives just the file
                        // name, so it presumably resolves it against this directory.
                        CustomPagerAdapter.deleteRecursively(new File(fileDir));
                        // mkdir only creates the last folder, which is enough here because the
                        // parent is the external storage root.
                        File file = new File(pictureFileDir.getAbsolutePath()+ "/sylario_make");
                        file.mkdir();
                        Log.e("FUCK","full screen");
                        // The copy keeps the last path segment of image_url, e.g. "a/b/c.gif"
                        // becomes "c.gif". A url without "/" is used whole.
                        String[] strs = images.get(position).getImage_url().split("/");
                        String fileName = strs[strs.length - 1];
                        File cameraFile=new File(file,fileName);
                        FrescoUtils.copyFileUsingFileStreams(cachedFile,cameraFile);
                        // Size and frame count travel with the file name, so the editor does not
                        // have to read them back from the file.
                        intent.putExtra("path", fileName);
                        intent.putExtra("width", images.get(position).getImage_width());
                        intent.putExtra("height", images.get(position).getImage_height());
                        intent.putExtra("frames", images.get(position).getImage_frames());
                        ((Activity)context).startActivity(intent);

                    }else {
                        Toast.makeText(context,"请重试!", Toast.LENGTH_SHORT).show();
                    }


                }
            });
            return itemView;
        }

        /**
         * Deletes children before their folder, because a non-empty folder cannot be removed. A
         * path that does not exist is neither file nor folder, so nothing happens.
         */
        public static void deleteRecursively(File file){
            if(file.isFile()) {
                deleteFile(file);
            } else if (file.isDirectory()) {
                // listFiles returns null on an I/O error. In that case the folder is still deleted
                // directly, which succeeds only if it is empty.
                File[] files = file.listFiles();
                if (files != null && files.length!=0) {
                    for (int i = 0; i < files.length; ++i)
                        deleteRecursively(files[i]);
                    deleteFile(file);
                }
                else{
                    deleteFile(file);
                }

            }
        }

        /* 删除文件*/
        public static boolean deleteFile(File file) {

            boolean isOK = false;
            if(null != file) {
                // The file is first renamed to its parent path plus the current time in
                // milliseconds, then deleted under that new name.
                String oldPath = file.getParent() + File.separator + System.currentTimeMillis();
                File newPath = new File(oldPath);
                isOK = file.renameTo(newPath);
                // The returned value is the result of this delete alone. If the rename failed, the
                // new path does not exist, so this returns false and the original file stays. A
                // null file returns false.
                isOK = newPath.delete();
            }
            return isOK;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Precondition: the root of pager_item must be a RelativeLayout, or this cast throws
            // when a page is destroyed.
            container.removeView((RelativeLayout) object);
        }

        /**
         * Reads the url and name up front so the listener works on this image even if the list
         * changes later.
         */
        private void showImageMenu(final MyImages.MyImage image) {
            final String url=image.getAppropriatedUrl();
            final String name=image.getImage_url();

            new CommonMenuDialog(context, "", new CommonMenuDialog.DialogClickListener() {
                @Override
                public void onItemClick(int w) {
                    // Choice 0 saves the picture, 1 stores it as a favourite and posts
                    // Tab3Event(1) on the default EventBus, 2 stores it and then shares it. Any
                    // other value does nothing.
                    if (w == 0) {
                        saveImageDelayed(url, name);
                    }else if(w == 1){
                        DBHelper.insertImage(image);
                        Toast.makeText(context, "收藏成功", Toast.LENGTH_SHORT).show();
                        EventBus.getDefault().post(new Tab3Event(1));
                    }
                    // Not chained to the checks above, but w cannot be 0 or 1 here as well, so at
                    // most one branch runs.
                    if (w == 2) {
                        DBHelper.insertImage(image);
                        MyShareutils myShareutils=new MyShareutils();
                        myShareutils.share(context, image,shareService);
                    }
                }
            }, "保存到手机", "收藏表情", "分享");
        }

        final void saveImageDelayed(final String url,final String name) {
            // A zero delay still defers the save to a later message on this thread's looper, so it
            // runs after the current click handling has returned.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    saveImageToStorage(url, name);
                }
            }, 0);

        }

        final void saveImageToStorage(final String url,final String name) {
            // Like the edit action, this needs the picture in Fresco's disk cache. Otherwise it
            // only shows a retry toast.
            File cachedFile= FrescoUtils.getCachedImageOnDisk(Uri.parse(url));
            if (cachedFile!=null) {
                Log.i("saveToLocalStorage", cachedFile.getAbsolutePath() + "/" + cachedFile.getName());
                File dir = Environment.getExternalStorageDirectory();
                File file = new File(dir.getAbsolutePath() + "/sylario");
                // Unlike sylario_make, this directory is never cleared. A file with the same name is
                // overwritten by the copy.
                file.mkdirs();
                // Same naming rule as the edit copy: the part of name after its last "/".
                String[] strs = name.split("/");
                String fileName = strs[strs.length - 1];
                File cameraFile = new File(file, fileName);
                FrescoUtils.copyFileUsingFileStreams(cachedFile, cameraFile);
                FrescoUtils.notifySystemPicture(context, cameraFile.getAbsolutePath(), fileName);
                Toast.makeText(context, "保存成功!", Toast.LENGTH_SHORT).show();
            }else {
                Toast.makeText(context, "请重试!", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
