/*
 * Forwards any click on the root layout to iv_image, so tapping the background runs the same
 * handler as tapping the image.
 */
package xyz.sylario.sylario.activity;

import android.view.View;

class RootClickListener implements android.view.View.OnClickListener {

	final xyz.sylario.sylario.activity.EditNewWithEditTextActivity activity;

	@Override
	public void onClick(View v) {
		activity.iv_image.performClick();
	}

	RootClickListener(EditNewWithEditTextActivity activity) {
		super();
		this.activity = activity;
	}
}
