/*
 * Sets the selected box's background to a colour taken from a Palette of the source image, moving
 * to the next of six swatch kinds on each click.
 */
package xyz.sylario.sylario.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import androidx.palette.graphics.Palette;
import android.view.View;

import xyz.sylario.sylario.util.ToastUtil;

class GuessBackgroundListener implements android.view.View.OnClickListener {

	final xyz.sylario.sylario.activity.EditNewWithEditTextActivity activity;

	@Override
	public void onClick(View v) {
		if (activity.backgroundEditText == null) {
			ToastUtil.show(activity, "请先选择一个文本框");
			return;
		}
		// Resets generatedGifPath, as the other background listeners do after changing a box.
		activity.generatedGifPath = null;
		String source = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ "/sylario_make/" + activity.imagePath;
		// Multi-frame sources are sampled from the first extracted frame, not the original file.
		if (activity.frameCount > 1) {
			source = activity.firstFramePath;
		}
		Bitmap b = BitmapFactory.decodeFile(source);
		// Before extraction has finished (or when it failed) there is nothing to sample.
		if (b == null) {
			ToastUtil.show(activity, "操作失败， 请重试");
			return;
		}
		// Palette.generate runs synchronously on the UI thread over the whole bitmap.
		Palette palette = Palette.generate(b);
		// paletteIndex picks one swatch kind; if that swatch is missing the colour stays as it is.
		// E.g. index 1 with no dark vibrant swatch leaves the colour unchanged and still moves on
		// to 2.
		if (activity.paletteIndex == 0 && palette.getLightVibrantSwatch() != null) {
			activity.backgroundEditText.setBackgroundColor(palette.getLightVibrantSwatch().getRgb());
		 } else if (activity.paletteIndex == 1 && palette.getDarkVibrantSwatch() != null) {
			activity.backgroundEditText.setBackgroundColor(palette.getDarkVibrantSwatch().getRgb());
		 } else if (activity.paletteIndex == 2 && palette.getVibrantSwatch() != null) {
			activity.backgroundEditText.setBackgroundColor(palette.getVibrantSwatch().getRgb());
		 } else if (activity.paletteIndex == 3 && palette.getMutedSwatch() != null) {
			activity.backgroundEditText.setBackgroundColor(palette.getMutedSwatch().getRgb());
		 } else if (activity.paletteIndex == 4 && palette.getDarkMutedSwatch() != null) {
			activity.backgroundEditText.setBackgroundColor(palette.getDarkMutedSwatch().getRgb());
		 } else if (activity.paletteIndex == 5 && palette.getLightMutedSwatch() != null) {
			activity.backgroundEditText.setBackgroundColor(palette.getLightMutedSwatch().getRgb());
		 }
		// The index advances on every successful decode and wraps: 5 becomes 6, then 0.
		activity.paletteIndex = activity.paletteIndex + 1;
		activity.paletteIndex = activity.paletteIndex % 6;
		// The sampled bitmap is only needed for the palette and is released here.
		b.recycle();
		ToastUtil.show(activity, "再点击一下 我猜猜，" +
			" 可以更换背景色～");
	}

	GuessBackgroundListener(EditNewWithEditTextActivity activity) {
		super();
		this.activity = activity;
	}
}
