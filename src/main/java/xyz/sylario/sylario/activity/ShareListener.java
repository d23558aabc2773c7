/*
 * On the editor's share click, starts a single export: it shows the progress dialog, sets
 * isExporting, writes every frame with the text boxes drawn on it, and then calls generateGif on
 * the activity.
 */
package xyz.sylario.sylario.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Environment;
import android.view.View;

import java.io.FileOutputStream;
import java.io.IOException;

class ShareListener implements android.view.View.OnClickListener {

	final xyz.sylario.sylario.activity.EditNewWithEditTextActivity activity;

	@Override
	public void onClick(View v) {
		// isExporting blocks a second export until onEventMainThread clears it.
		if (!activity.isExporting) {
			activity.progressDialog.show();
			activity.isExporting = true;
			writeFrames();
			activity.generateGif();
		}
	}

	/**
	 * Draws every frame (the extracted PNGs of a GIF, else the still image) at the shown size with
	 * the boxes that hold text where they sit over the image, into the d<sessionId>NNNNN.jpg files
	 * encodeGif reads.
	 */
	void writeFrames() {
		// This folder holds the source image, the extracted PNG frames and the JPGs written here.
		String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/sylario_make/";
		int[] image = new int[2];
		int[] box = new int[2];
		// The image's position in the window; each box is placed relative to it.
		activity.iv_image.getLocationInWindow(image);
		Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		// A still image (frameCount 1 or less) runs only i = 1. A GIF reads 00001, 00002 and so on
		// until a PNG fails to decode.
		for (int i = 1; i == 1 || activity.frameCount > 1; i++) {
			Bitmap source = BitmapFactory.decodeFile(activity.frameCount > 1
					? dir + activity.sessionId + String.format("%05d.png", i) : dir + activity.imagePath);
			if (source == null) {
				break;
			}
			// Each frame is scaled to the shown size over white, so transparent pixels come out
			// white in the JPEG.
			Bitmap frame = Bitmap.createBitmap(activity.displayWidth, activity.displayHeight, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(frame);
			canvas.drawColor(Color.WHITE);
			canvas.drawBitmap(source, null, new Rect(0, 0, frame.getWidth(), frame.getHeight()), paint);
			source.recycle();
			for (EditNewWithEditTextActivity.MyView view : activity.views) {
				// Empty boxes are skipped, so their hint text never reaches the output.
				if (view.editText.getText().length() == 0) {
					continue;
				}
				view.editText.getLocationInWindow(box);
				// The cursor is hidden while drawing so it does not appear in the frame.
				view.editText.setCursorVisible(false);
				canvas.save();
				// Worked example: with the image at y 200 in the window and a box at y 500
				// scrolled by 10, the box is drawn at y 500 - 200 - 10 = 290 in the frame.
				canvas.translate(box[0] - image[0] - view.editText.getScrollX(), box[1] - image[1] - view.editText.getScrollY());
				view.editText.draw(canvas);
				canvas.restore();
				view.editText.setCursorVisible(true);
			}
			try {
				// Frame 3 is written as d + sessionId + 00003.jpg. A failed write is only printed,
				// and the loop goes on to the next frame.
				FileOutputStream out = new FileOutputStream(dir + "d" + activity.sessionId + String.format("%05d.jpg", i));
				frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			frame.recycle();
		}
	}

	ShareListener(EditNewWithEditTextActivity activity) {
		super();
		this.activity = activity;
	}
}
