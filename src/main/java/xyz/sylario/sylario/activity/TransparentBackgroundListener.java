/*
 * Makes the selected box's background transparent on click; with no box selected it only shows a
 * toast.
 */
package xyz.sylario.sylario.activity;

import android.graphics.Color;
import android.view.View;

import xyz.sylario.sylario.util.ToastUtil;

class TransparentBackgroundListener implements android.view.View.OnClickListener {

	final xyz.sylario.sylario.activity.EditNewWithEditTextActivity activity;

	@Override
	public void onClick(View v) {
		// Needs a box that has had the focus.
		if (activity.backgroundEditText == null) {
			ToastUtil.show(activity, "请先选择一个文本框");
			return;
		}
		// Clears generatedGifPath, as the white and guess background listeners do.
		activity.generatedGifPath = null;
		activity.backgroundEditText.setBackgroundColor(Color.TRANSPARENT);
	}

	TransparentBackgroundListener(EditNewWithEditTextActivity activity) {
		super();
		this.activity = activity;
	}
}
