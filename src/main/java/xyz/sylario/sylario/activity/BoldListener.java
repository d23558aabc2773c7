/*
 * Flips the bold flag of the box in currentView and sets its typeface from that flag. With no box
 * chosen it only shows a toast and changes nothing.
 */
package xyz.sylario.sylario.activity;

import android.graphics.Typeface;
import android.view.View;

import xyz.sylario.sylario.util.ToastUtil;

class BoldListener implements android.view.View.OnClickListener {

	final xyz.sylario.sylario.activity.EditNewWithEditTextActivity activity;

	@Override
	public void onClick(View v) {
		EditNewWithEditTextActivity.MyView view = activity.currentView;
		if (view == null) {
			ToastUtil.show(activity, "请先选择一个文本框");
			return;
		}
		// Toggles the chosen box between bold and normal.
		activity.generatedGifPath = null;
		// The flag, not the current typeface, decides the next state, so every tap flips it.
		view.bold = !view.bold;
		view.editText.setTypeface(view.bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
	}

	BoldListener(EditNewWithEditTextActivity activity) {
		super();
		this.activity = activity;
	}
}
