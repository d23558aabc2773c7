/*
 * Turns a list of images into square thumbnail rows, choosing an auto-playing animated controller
 * for multi-frame images and a resized decode for still ones. Tapping a thumbnail opens a
 * fullscreen viewer with the whole list and the tapped position. A long press opens a three-item
 * dialog to save, favorite or unfavorite, or share. The longClickMenu flag picks between the
 * favorite and unfavorite variants. Saving copies Fresco's on-disk cached file to external
 * storage, and favoriting or unfavoriting writes to the database and then posts a Tab3Event on the
 * EventBus. Rows reuse child views through a ViewHolder kept in the row's tag.
 */
package xyz.sylario.sylario.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.umeng.socialize.controller.UMSocialService;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.Serializable;
import java.util.List;

import xyz.sylario.sylario.R;
import xyz.sylario.sylario.activity.FullscreenActivity;
import xyz.sylario.sylario.db.DBHelper;
import xyz.sylario.sylario.event.Tab3Event;
import xyz.sylario.sylario.net.model.MyImages;
import xyz.sylario.sylario.util.CommonMenuDialog;
import xyz.sylario.sylario.util.FrescoUtils;
import xyz.sylario.sylario.util.MyShareutils;
import xyz.sylario.sylario.util.SharedPreferenceUtil;

public class MainListAdapter extends BaseAdapter {

    private String logTag = "MainListAdapter";
    /**
     * 全部图片集合
     */
    public List<MyImages.MyImage> images;

    /**
     * Side length in pixels used for both the thumbnail layout and the decode resize of still
     * images.
     */
    public int imageSize;

    public int pendingFlags;

    public int pendingEventCode;

    Context context;
    /**
     * When false, the tag text is always blank.
     */
    Boolean showTag = false;
    /**
     * true shows the save/favorite/share menu on long press; useFavoriteLongClick switches to the
     * save/unfavorite/share menu.
     */
    Boolean longClickMenu = true;
    /**
     * Passed to MyShareutils when the share item is chosen; it may still be null if
     * setSocialService was never called.
     */
    public UMSocialService socialService = null;
    private LayoutInflater inflater;

    public UMSocialService getSocialService() {
        return socialService;
    }

    public void setSocialService(UMSocialService socialService) {
        this.socialService = socialService;
    }

    public void useFavoriteLongClick() {
        longClickMenu = false;
    }

    /**
     * Only replaces the reference; notifyDataSetChanged is not called here, so the caller triggers
     * the refresh.
     */
    public void setImages(List<MyImages.MyImage> images) {
        this.images = images;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    public MyImages.MyImage getImage(int position) {
        return images.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getImage(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public MainListAdapter(Context context, List<MyImages.MyImage> images, int imageSize) {
        this.context = context;
        this.images = images;
        this.imageSize = imageSize;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Same as the three-argument constructor but also sets whether the "#tag" text is shown.
     */
    public MainListAdapter(Context context, List<MyImages.MyImage> images, int imageSize, Boolean showTag) {
        this.context = context;
        this.images = images;
        this.imageSize = imageSize;
        this.showTag = showTag;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    public static class ViewHolder {
        SimpleDraweeView image;
        public LinearLayout infoLayout;
        public TextView idText;
        public TextView widthText;
        public TextView heightText;
        public TextView sizeText;
        public TextView framesText;
        public TextView mimeTypeText;
        public TextView tagText;
        /**
         * 等同于下标
         */
        public int position;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Log.e(logTag, "fuck");
        ViewHolder viewHolder;

        String imageUrl = images.get(position).getAppropriatedUrl();
        // An image counts as animated only with more than one frame; a value of 1 or less takes
        // the resized still-image path.
        boolean isAnimated = (images.get(position).getImage_frames() > 1);

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_mainlist_gifmovieview, null);
            viewHolder = new ViewHolder();
            viewHolder.image = (SimpleDraweeView) convertView.findViewById(R.id.simpleDraweeView);
            viewHolder.tagText = (TextView) convertView.findViewById(R.id.tv_tag);

            // 设置布局宽高
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(imageSize, imageSize);
            viewHolder.image.setLayoutParams(params);

            viewHolder.infoLayout = (LinearLayout) convertView.findViewById(R.id.ll_info);
            viewHolder.framesText = (TextView) convertView.findViewById(R.id.tv_frames);
            viewHolder.heightText = (TextView) convertView.findViewById(R.id.tv_height);
            viewHolder.widthText = (TextView) convertView.findViewById(R.id.tv_width);
            viewHolder.sizeText = (TextView) convertView.findViewById(R.id.tv_size);
            viewHolder.mimeTypeText = (TextView) convertView.findViewById(R.id.tv_mimetype);
            viewHolder.idText = (TextView) convertView.findViewById(R.id.tv_id);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final SimpleDraweeView imageView = viewHolder.image;

        // Listeners are reattached on every call so a recycled row's handlers capture the current
        // position, not the one it was created for.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, FullscreenActivity.class);
                // The list is cast to Serializable to travel in the Intent, so it must be a
                // Serializable implementation or the cast throws.
                intent.putExtra("images", (Serializable) images);

                intent.putExtra("pos", position);
                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(R.anim.zoom_in_fullscreen, 0);

            }
        });

        imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (longClickMenu) {
                    showImageMenu(images.get(position));
                } else {
                    showUnfavoriteMenu(images.get(position));
                }

                // Returning true consumes the long press so the click listener does not also open
                // the fullscreen viewer.
                return true;
            }
        });

        viewHolder.position = position;

        // Debug fields are only written when debug is on; otherwise the panel is hidden, so a
        // recycled row does not keep it.
        if (SharedPreferenceUtil.getDebug(context)) {
            viewHolder.infoLayout.setVisibility(View.VISIBLE);
            viewHolder.idText.setText("id: " + images.get(position).getId());
            viewHolder.framesText.setText("frames: " + images.get(position).getImage_frames());
            viewHolder.sizeText.setText("size: " + images.get(position).getFile_size());
            viewHolder.widthText.setText("width: " + images.get(position).getImage_width());
            viewHolder.heightText.setText("height: " + images.get(position).getImage_height());
            viewHolder.mimeTypeText.setText("mimetype: " + images.get(position).getMimetype());
        } else {
            viewHolder.infoLayout.setVisibility(View.GONE);
        }

        // The tag shows when showTag is on and the image has one; otherwise a recycled row's
        // text is cleared.
        if (showTag && images.get(position).getTag() != null)
            viewHolder.tagText.setText("#" + images.get(position).getTag());
        else
            viewHolder.tagText.setText("");

        PipelineDraweeController controller;

        // Animated images skip resizing and play as soon as they load; still images are decoded
        // down to imageSize and reuse the view's previous controller.
        if (isAnimated) {
            AbstractDraweeController ctlr = Fresco.newDraweeControllerBuilder().setAutoPlayAnimations(true).setUri(Uri.parse(imageUrl)).build();
            imageView.setController(ctlr);
        } else {

            ResizeOptions resize = new ResizeOptions(imageSize, imageSize);

            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageUrl))
                    .setResizeOptions(resize)
                    .build();

            controller = (PipelineDraweeController) Fresco.newDraweeControllerBuilder()
                    .setOldController(imageView.getController())
                    .setImageRequest(request)
                    .build();
            imageView.setController(controller);
        }

        return convertView;
    }

    /**
     * Looks up the file Fresco cached on disk for uri, the URL that was displayed, and copies it
     * into a "sylario" folder on external storage. The file name is the last "/" segment of
     * imageUrl, e.g. ".../a/b/123.gif" gives "123.gif", and a same-named file there is targeted
     * again. The copy is then announced to the system gallery. If nothing is cached yet, only a
     * retry toast is shown.
     */
    final void saveImage(String uri, String imageUrl){
        File cachedImage = FrescoUtils.getCachedImageOnDisk(Uri.parse(uri));
        if (cachedImage != null) {
            Log.i(logTag, cachedImage.getAbsolutePath() + "/" + cachedImage.getName());
            File sdCard = Environment.getExternalStorageDirectory();
            File dir = new File(sdCard.getAbsolutePath() + "/sylario");
            dir.mkdirs();
            String[] arr = imageUrl.split("/");
            String filename = arr[arr.length - 1];
            File file = new File(dir, filename);
            FrescoUtils.copyFileUsingFileStreams(cachedImage, file);
            FrescoUtils.notifySystemPicture(context, file.getAbsolutePath(), filename);

            Toast.makeText(context, "保存成功!", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, "请重试!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Posts the save with zero delay to the Handler of the calling thread's looper, so it runs
     * after the current dialog click callback has returned.
     */
    final void saveImageDelayed(final String uri, final String imageUrl){
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                saveImage(uri, imageUrl);
            }
        }, 0);
    }

    // 显示右键菜单
    private void showImageMenu(final MyImages.MyImage image) {
        // The displayed URL is what the cache lookup uses, while the original image URL only
        // supplies the saved file's name.
        final String uri = image.getAppropriatedUrl();
        final String imageUrl = image.getImage_url();

        // Item indices follow the label order below: 0 save, 1 favorite, 2 share.
        new CommonMenuDialog(context, "", new CommonMenuDialog.DialogClickListener() {
            @Override
            public void onItemClick(int i) {
                if (i == 0) {
                    saveImageDelayed(uri, imageUrl);
                }else if (i == 1) {
                    DBHelper.insertImage(image);
                    Toast.makeText(context, "收藏成功", Toast.LENGTH_SHORT).show();
                    // Posted after the insert so subscribers to Tab3Event can reload favorites
                    // that already include this image.
                    EventBus.getDefault().post(new Tab3Event(1));
                }

                if (i == 2) {
                    MyShareutils myShareutils = new MyShareutils();
                    myShareutils.share(context, image, socialService);
                }
            }
        }, "保存到手机", "收藏表情", "分享");
    }

    // 右键菜单，我的收藏页面用的
    final void showUnfavoriteMenu(final MyImages.MyImage image) {
        final String uri = image.getAppropriatedUrl();
        final String imageUrl = image.getImage_url();
        // The id is captured now so the delete targets this image even if the list changes before
        // the dialog is answered.
        final int id = image.getId();

        new CommonMenuDialog(context, "", new CommonMenuDialog.DialogClickListener() {
            @Override
            public void onItemClick(int i) {
                if (i == 0) {
                    saveImageDelayed(uri, imageUrl);
                }

                else if (i == 1) {
                    // Removes the database row first, then posts Tab3Event(1) so subscribers
                    // reload a list without it.
                    DBHelper.deleteByImageId(id);
                    EventBus.getDefault().post(new Tab3Event(1));
                }

                else if (i == 2) {
                    MyShareutils myShareutils = new MyShareutils();
                    myShareutils.share(context, image, socialService);
                }
            }
        }, "保存到手机", "取消收藏", "分享");
    }

}
