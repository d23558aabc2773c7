/*
 * Binds a list of image records into the rows of a search results list. Each row shows a
 * Fresco-loaded picture, the post time and user name, and a description and tag line with the
 * current search keywords coloured. A panel of image details is added when the debug preference is
 * on. The list, keywords and share service are held by reference and read on every bind, so the
 * caller can swap them and refresh the list. Tapping a row opens FullscreenActivity on the whole
 * list, and long-pressing shares the image and stores it. A menu path (showMenu, then
 * saveImageDelayed, then saveImage) saves, favourites or shares one image.
 */
package xyz.sylario.sylario.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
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
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.umeng.socialize.controller.UMSocialService;

import java.io.File;
import java.io.Serializable;
import java.util.List;

import de.greenrobot.event.EventBus;

import xyz.sylario.sylario.R;
import xyz.sylario.sylario.activity.FullscreenActivity;
import xyz.sylario.sylario.db.DBHelper;
import xyz.sylario.sylario.event.Tab3Event;
import xyz.sylario.sylario.net.model.MyImages;
import xyz.sylario.sylario.util.CommonMenuDialog;
import xyz.sylario.sylario.util.FrescoUtils;
import xyz.sylario.sylario.util.MyShareutils;
import xyz.sylario.sylario.util.SharedPreferenceUtil;
import xyz.sylario.sylario.util.SysTool;

public class SearchAdapter extends BaseAdapter {

    /**
     * Used for inflation, resources, toasts and starting activities. The click handlers cast it to
     * Activity, so it must be an Activity.
     */
    Context context;
    public List<MyImages.MyImage> images;
    public int width;
    private LayoutInflater inflater;
    /**
     * Search terms to colour in each row; null or empty turns highlighting off. They are matched
     * against lowercased text, so only lowercase terms can match.
     */
    public List<String> keywords;
    /**
     * Passed to MyShareutils on long-press and from the menu; it stays null until setShareService
     * is called.
     */
    public UMSocialService shareService = null;


    public SearchAdapter(Context context, List<MyImages.MyImage> images, int width) {
        this.context = context;
        this.images = images;
        this.width = width;
        inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    }

    public void setKeywords(List<String> keywords){
        this.keywords = keywords;
    }

    public void setShareService(UMSocialService mController) {
        this.shareService = mController;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can exist before data arrives.
        return images == null ? 0 : images.size();
    }

    @Override
    public Object getItem(int position) {
        return images.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when items are inserted or
        // removed.
        return position;
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup parent) {
        ViewHolder holder;
        String url = images.get(i).getAppropriatedUrl();
        boolean multiFrame = (images.get(i).getImage_frames() > 1);

        // A new row is inflated and its child views are looked up once into a ViewHolder stored as
        // the view's tag. Recycled rows reuse it, so every field below must be set again on each
        // bind.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_search_adapter, null);
            holder = new ViewHolder();
            holder.image = (SimpleDraweeView) convertView.findViewById(R.id.simpleDraweeView);
            holder.tag = (TextView) convertView.findViewById(R.id.tv_tag);
            holder.info = (LinearLayout) convertView.findViewById(R.id.ll_info);
            holder.frames = (TextView) convertView.findViewById(R.id.tv_frames);
            holder.height = (TextView) convertView.findViewById(R.id.tv_height);
            holder.width = (TextView) convertView.findViewById(R.id.tv_width);
            holder.size = (TextView) convertView.findViewById(R.id.tv_size);
            holder.mimetype = (TextView) convertView.findViewById(R.id.tv_mimetype);
            holder.id = (TextView) convertView.findViewById(R.id.tv_id);
            holder.whoDate= (TextView) convertView.findViewById(R.id.tv_who_date);
            holder.item = (RelativeLayout) convertView.findViewById(R.id.rl_search_item);
            holder.desc = (TextView)convertView.findViewById(R.id.tv_desc);
            holder.tagList = (TextView) convertView.findViewById(R.id.tv_tagList);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // New listeners are set on every bind because a recycled row would otherwise keep the
        // position of the item it showed before.
        holder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, FullscreenActivity.class);
                // The whole list and the tapped index are sent, so the fullscreen screen can page
                // through all results starting at this one.
                intent.putExtra("images", (Serializable) images);
                intent.putExtra("pos", i);
                context.startActivity(intent);
                ((Activity)context).overridePendingTransition(R.anim.zoom_in_fullscreen, 0);
            }
        });

        holder.item.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                new MyShareutils().share(context, images.get(i), shareService);
                DBHelper.insertImage(images.get(i));
                // Returning true consumes the long press, so the tap listener does not also fire.
                return true;
            }
        });

        String whoDate = images.get(i).getCtime()+"   "+images.get(i).getUser_name();
        holder.whoDate.setText(whoDate);

        // The debug panel is hidden when debug is off, so a recycled row does not keep it.
        if(SharedPreferenceUtil.getDebug(context)){
            holder.info.setVisibility(View.VISIBLE);
            holder.id.setText("id: " + images.get(i).getId());
            holder.frames.setText("frames: " + images.get(i).getImage_frames());
            holder.size.setText("size: "+images.get(i).getFile_size());
            holder.width.setText("width: "+images.get(i).getImage_width());
            holder.height.setText("height: "+images.get(i).getImage_height());
            holder.mimetype.setText("mimetype: "+images.get(i).getMimetype());
        } else {
            holder.info.setVisibility(View.GONE);
        }

        // Both lines go through highlightText, which always shows them lowercased and trimmed,
        // even without keywords.
        highlightText(holder.desc,images.get(i).getDescription());
        highlightText(holder.tagList,images.get(i).getTag());

        PipelineDraweeControllerBuilder builder2;
        // Animated images (more than one frame) get a fresh controller that starts playback as
        // soon as they load, at full decoded size.
        if (multiFrame) {
            AbstractDraweeController controller2 = Fresco.newDraweeControllerBuilder()
                    .setAutoPlayAnimations(true)
                    .setUri(Uri.parse(url))
                    .build();
            holder.image.setController(controller2);
        }else{
            // Still images are decoded down to a 100 x 90 dp thumbnail box, converted to pixels
            // for this screen's density.
            int thumW = SysTool.convertDipToPx(context,100);
            int thumH = SysTool.convertDipToPx(context,90);
            ImageRequest imageRequest2 = ImageRequestBuilder
                    .newBuilderWithSource(Uri.parse(url))
                    .setResizeOptions(new ResizeOptions(thumW, thumH))
                    .build();
             // Passing the view's current controller lets Fresco reuse it when the row is
             // recycled, instead of building a new one.
             builder2 = Fresco.newDraweeControllerBuilder().setOldController(holder.image.getController());
            PipelineDraweeController controller2 = (PipelineDraweeController) builder2
                    .setImageRequest(imageRequest2)
                    .build();
            holder.image.setController(controller2);
        }
        return convertView;
    }



    /**
     * Holds the row's child views so they are looked up only once per inflated row.
     */
    public static class ViewHolder {
        public RelativeLayout item;
        SimpleDraweeView image;
        public TextView tag;
        public LinearLayout info;
        public TextView frames;
        public TextView height;
        public TextView width;
        public TextView size;
        public TextView mimetype;
        public TextView id;
        public TextView whoDate;
        public TextView desc;
        public TextView tagList;
    }

    private ForegroundColorSpan highlightSpan(){
        // A new span object is needed for each match, because setting the same span object again
        // only moves it to the new range.
        return new ForegroundColorSpan(context.getResources().getColor(R.color.actionbar_background3));
    }


    /**
     * Shows content in contentText, lowercased and trimmed, and colours the first occurrence of
     * each keyword. For example, "  Happy Cat " becomes "happy cat"; with keyword "cat", indexOf
     * gives 6, so characters 6 to 9 are coloured. content must not be null.
     */
    protected void highlightText(TextView contentText,String content){
        content = content.toLowerCase().trim();
        if(keywords!=null&&keywords.size()>0){
            Log.e("showSpannable", content);
            SpannableStringBuilder sBuilder = new SpannableStringBuilder(content);
            for(String k:keywords){
                // Only the first occurrence is found. A keyword that is not present gives -1 and
                // is skipped.
                int i = content.indexOf(k);
                if(i>=0) {
                    sBuilder.setSpan(highlightSpan(), i, i+k.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                }
            }
            contentText.setText(sBuilder);
        }else{
            contentText.setText(content);
        }
    }



    /**
     * Copies the image already in Fresco's disk cache into a "sylario" folder on external storage,
     * then tells the media system about it. When the image is not cached yet, only a "retry" toast
     * is shown.
     */
    private void saveImage(String url,String image_url) {
        // Looks up the file Fresco has on disk for the displayed URL. Nothing is downloaded here,
        // so null means the image has not been cached yet.
        File bitmapFile = FrescoUtils.getCachedImageOnDisk(Uri.parse(url));
        if (bitmapFile != null) {
            Log.i("SearchActivity", bitmapFile.getAbsolutePath() + "/" + bitmapFile.getName());

            File sdCardDir = Environment.getExternalStorageDirectory();
            File destDir = new File(sdCardDir.getAbsolutePath() + "/sylario");
            destDir.mkdirs();

            String[] ss = image_url.split("\\/");
            String filename = ss[ss.length - 1];
            File bitmapFile2 = new File(destDir, filename);

            FrescoUtils.copyFileUsingFileStreams(bitmapFile, bitmapFile2);
            // Registers the copied file with the media system so gallery apps can see it.
            FrescoUtils.notifySystemPicture(context, bitmapFile2.getAbsolutePath(), filename);

            Toast.makeText(context,"保存成功!", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context,"请重试!", Toast.LENGTH_SHORT).show();
        }
    }


    final void saveImageDelayed(final String url, final String image_url) {
        // The Handler is bound to the calling thread's looper. Even with a delay of 0, saveImage
        // runs on a later pass of that looper, not inside the dialog's click callback.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                saveImage(url,image_url);
            }
        }, 0);
    }


    private void showMenu(final MyImages.MyImage image) {
        final String url = image.getAppropriatedUrl();
        final String image_url = image.getImage_url();
        new CommonMenuDialog(context,
                "",
                new CommonMenuDialog.DialogClickListener() {
                    // Positions follow the order of the labels below: 0 saves to the phone, 1
                    // favourites the image, and 2 shares it.
                    public void onItemClick(int position) {
                        if (position == 0) {
                            saveImageDelayed(url,image_url);
                        } else if (position == 1) {
                            DBHelper.insertImage(image);
                            Toast.makeText(context, "收藏成功", Toast.LENGTH_SHORT).show();
                            // After a favourite is stored, a Tab3Event(1) is posted on the default
                            // EventBus to notify its subscribers.
                            EventBus.getDefault().post(new Tab3Event(1));
                        }
                        if (position == 2) {
                            DBHelper.insertImage(image);
                            new MyShareutils().share(context, image, shareService);
                        }
                    }

                },
                "保存到手机",
                "收藏表情",
                "分享"
                );
    }
}
