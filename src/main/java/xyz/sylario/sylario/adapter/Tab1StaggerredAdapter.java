/*
 * Feeds image records into a RecyclerView laid out as a staggered grid. Each cell is sized to the
 * column width and keeps the image's aspect ratio, and it loads a half-size decode through Fresco.
 * While the paused flag is set, binding does nothing, so cells keep whatever they showed before.
 * Tapping a cell opens FullscreenActivity on the whole list, and long-pressing stores and shares
 * the image. A menu path (showMenu, then saveImageDelayed, then saveImage) saves, favourites or
 * shares one image, and showPopupMenu shows a dropdown under a given view.
 */
package xyz.sylario.sylario.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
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

public class Tab1StaggerredAdapter extends RecyclerView.Adapter {
    Context context;// 上下文，新建view的时候要用的
    public int width;// 每个view的宽度
    /**
     * Built once from the context in the constructor and reused for every cell.
     */
    private LayoutInflater inflater;// 布局填充器
    private PopupWindow popupWindow;
    /**
     * Held by reference and read on every bind. addImage changes it in place, so it must be a
     * mutable list.
     */
    public List<MyImages.MyImage> images;// view的数据
    /**
     * When true, bindViewHolder skips all work, so recycled cells keep their previous image,
     * listeners and debug text until they are bound again.
     */
    private boolean paused;
    private Boolean enabled;
    public UMSocialService shareService = null;

    public Tab1StaggerredAdapter(Context context, List<MyImages.MyImage> images, int width,
                                 Boolean enabled) {
        this.context = context;
        this.images = images;
        this.width = width;
        this.enabled = enabled;
        inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    }

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }
    
    public UMSocialService getShareService() {
		return shareService;
	}

	public void setShareService(UMSocialService shareService) {
		this.shareService = shareService;
	}
	@Override
	public int getItemCount() {
		// A null list counts as zero cells.
		return images == null ? 0 : images.size();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// The cast holds because onCreateViewHolder always returns this class's ViewHolder,
		// whatever the viewType.
		bindViewHolder((ViewHolder) holder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return inflateViewHolder(parent, viewType);
	}
    /**
     * 自定义一个ViewHolder对象
     *
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
    	/**
    	 * Holds a cell's picture and debug views, plus the id of the image it was last bound to.
    	 */
    	public SimpleDraweeView image;
        /**
         * Set on each bind and read back for the debug id text.
         */
        public int imageId;
        public Context context;
        public TextView idText;
        public LinearLayout infoLayout;

        public void setContext(Context context) {
			this.context = context;
		}
        
        public void setImageId(int imageId){
        	this.imageId = imageId;
        }
        
        public ViewHolder(View icon) {
			super(icon);
            image = (SimpleDraweeView) icon.findViewById(R.id.simpleDraweeView);
            idText = (TextView) icon.findViewById(R.id.tv_id);
            infoLayout = (LinearLayout) icon.findViewById(R.id.ll_info);
		}
    }
    public ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but without attaching lets the root layout take the
        // RecyclerView's layout params; the RecyclerView attaches the view itself.
        View icon = inflater.inflate(R.layout.item_mainlist_gifmovieview, parent, false);
        ViewHolder holder = new ViewHolder(icon);
        holder.setContext(context);
        return holder;
    }

    /**
     * 添加数据，这里是从上面加
     */
    public void addImage(MyImages.MyImage image) {
        images.add(0, image);
    }

    public void bindViewHolder(ViewHolder holder, final int i) {
        boolean multiFrame = (images.get(i).getImage_frames() > 1);

        String url = images.get(i).getAppropriatedUrl();
        int imageWidth = images.get(i).getImage_width();
        // The height keeps the image's aspect ratio at the given column width. The product is
        // computed in double and truncated to int. For example, a 300 x 200 image in a 540 px
        // column gives 200 * 540 / 300 = 360.
        int height = (int) (1.0 * images.get(i).getImage_height() * width / imageWidth);
        holder.image.setLayoutParams(new RelativeLayout.LayoutParams(width, height));

        holder.setImageId(images.get(i).getId());


        if (!paused) {
            if (multiFrame) {
            	// Decoding at half the cell size, 270 x 180 in the example above, lowers memory
            	// use while the view scales the bitmap up.
            	int w = width/2;
            	int h = height/2;
            	ImageRequest imageRequest2 = ImageRequestBuilder
                        .newBuilderWithSource(Uri.parse(url))
                        .setResizeOptions(new ResizeOptions(w, h))
                        .build();
                AbstractDraweeController controller2 = Fresco.newDraweeControllerBuilder()
                        .setAutoPlayAnimations(true)
                        .setUri(Uri.parse(url))
                        .setImageRequest(imageRequest2)
                        .build();
            	holder.image.setController(controller2);
            } else {
            	int w = width/2;
            	int h = height/2;
            	ImageRequest imageRequest2 = ImageRequestBuilder
                        .newBuilderWithSource(Uri.parse(url))
                        .setResizeOptions(new ResizeOptions(w, h))
                        .build();
                // Passing the current controller lets Fresco reuse it for the recycled cell.
                PipelineDraweeControllerBuilder builder2 = Fresco.newDraweeControllerBuilder().setOldController(holder.image.getController());
                PipelineDraweeController controller2 = (PipelineDraweeController) builder2
                        .setImageRequest(imageRequest2)
                        .build();
                holder.image.setController(controller2);
            }

            // New listeners are attached on each bind so they capture this item's position rather
            // than the one the cell showed before.
            holder.image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, FullscreenActivity.class);
	                intent.putExtra("images", (Serializable) images);
	                intent.putExtra("pos", i);
	                context.startActivity(intent);
	                ((Activity)context).overridePendingTransition(R.anim.zoom_in_fullscreen, 0);
				}
            });
            
            holder.image.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					DBHelper.insertImage(images.get(i));
					new MyShareutils().share(context, images.get(i), shareService);
					return true;
				}
			});

            // The debug panel is hidden when the debug preference is off, so a recycled cell does
            // not keep it from an earlier bind.
            if (SharedPreferenceUtil.getDebug(context)) {
                holder.infoLayout.setVisibility(View.VISIBLE);
                holder.idText.setText("id: " + holder.imageId);
            } else {
                holder.infoLayout.setVisibility(View.GONE);
            }
        }
    }

    public void showPopupMenu(final View parValue) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View popupView = layoutInflater.inflate(R.layout.popmenu, null);
        popupWindow = new PopupWindow(popupView,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // A background drawable is set so that outside touches and the back key can dismiss the
        // popup.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAsDropDown(parValue, 20, 0);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // Focus and outside-touch settings are changed after the popup is shown, so update() is
        // called to apply them to the open window.
        popupWindow.update();
    }
    
    private void saveImage(String url,String image_url) {
        // Returns null when Fresco has not cached the displayed URL on disk. In that case only a
        // retry toast is shown.
        File bitmapFile = FrescoUtils.getCachedImageOnDisk(Uri.parse(url));
        if (bitmapFile != null) {
            Log.i("Tab1StaggerredAdapter", bitmapFile.getAbsolutePath() + "/" + bitmapFile.getName());

            File sdCardDir = Environment.getExternalStorageDirectory();
            File destDir = new File(sdCardDir.getAbsolutePath() + "/sylario");
            destDir.mkdirs();

            // The saved file takes the last path segment of the original image URL as its name.
            String[] ss = image_url.split("\\/");
            String filename = ss[ss.length - 1];
            File bitmapFile2 = new File(destDir, filename);

            FrescoUtils.copyFileUsingFileStreams(bitmapFile, bitmapFile2);
            FrescoUtils.notifySystemPicture(context, bitmapFile2.getAbsolutePath(), filename);

            Toast.makeText(context,"保存成功!", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context,"请重试!", Toast.LENGTH_SHORT).show();
        }
    }


    final void saveImageDelayed(final String url, final String image_url) {
        // Even with a delay of 0, the save runs on a later pass of the calling thread's looper,
        // after the menu callback has returned.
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
                    // The positions match the label order: 0 saves, 1 favourites and sends a
                    // Tab3Event(1) on the EventBus, and 2 stores and shares the image.
                    public void onItemClick(int position) {
                        if (position == 0) {
                            saveImageDelayed(url,image_url);
                        } else if (position == 1) {
                            DBHelper.insertImage(image);
                            Toast.makeText(context, "收藏成功", Toast.LENGTH_SHORT).show();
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
