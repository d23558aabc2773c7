/*
 * Backs a list or grid of images, one row per image, showing the picture loaded from its URL and
 * the image's tag prefixed with "#". Rows are inflated once and reused through a ViewHolder stored
 * as the row view's tag. When a positive size is passed in, each picture is forced into a square
 * of that many pixels.
 */
package xyz.sylario.sylario.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.squareup.picasso.Picasso;

import java.util.List;

import xyz.sylario.sylario.R;
import xyz.sylario.sylario.net.model.MyImages;

public class ItemByTagAdapter extends BaseAdapter {

    /**
     * Images shown in the list
     */
    public List<MyImages.MyImage> images;

    private Context context;
    private Picasso picasso;
    private LayoutInflater inflater;
    /**
     * Stays 0 unless the three-argument constructor is used, in which case rows keep the layout's
     * own image size.
     */
    private int imageSize;

    public ItemByTagAdapter(Context context) {
        this.context = context;
    }

    /**
     * getView inflates every new row through the inflater obtained here.
     */
    public ItemByTagAdapter(Context context, List<MyImages.MyImage> images) {
        this.context = context;
        this.images = images;
        picasso = Picasso.with(context);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Each image is shown as a square of imageSize pixels (the grid's column width).
     */
    public ItemByTagAdapter(Context context, List<MyImages.MyImage> images, int imageSize) {
        this(context, images);
        this.imageSize = imageSize;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Object getItem(int position) {
        return images.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids are not stable if the list is reordered.
        return position;
    }

    public static class ViewHolder {
        private SimpleDraweeView imageView;
        public TextView tagText;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        String imageUrl = images.get(position).getAppropriatedUrl();
        ViewHolder viewHolder;
        // A null view means no row is available for reuse, so one is inflated and its child views
        // are looked up once; otherwise the holder saved in the tag is reused.
        if (view == null) {
            view = inflater.inflate(R.layout.item_items_by_tag, null);
            viewHolder = new ViewHolder();
            viewHolder.tagText = (TextView) view.findViewById(R.id.textView);
            viewHolder.imageView = (SimpleDraweeView) view.findViewById(R.id.simpleDraweeView);
            // Only a positive size overrides the layout, e.g. 240 sets the image view to 240 by
            // 240 pixels.
            if (imageSize > 0) {
                viewHolder.imageView.getLayoutParams().width = imageSize;
                viewHolder.imageView.getLayoutParams().height = imageSize;
            }
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // Image and text are set on every call because a recycled row may still show an earlier
        // position's data.
        viewHolder.imageView.setImageURI(Uri.parse(imageUrl));
        viewHolder.tagText.setText("#"+images.get(position).getTag());
        return view;
    }


}
