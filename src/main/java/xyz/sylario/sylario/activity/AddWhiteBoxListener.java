/*
 * Handles the white-box button: sets the activity's autoAddText flag first, then fires bt_add's
 * click handler, which runs with that flag already true.
 */
package xyz.sylario.sylario.activity;

import android.view.View;

class AddWhiteBoxListener implements android.view.View.OnClickListener {

	final xyz.sylario.sylario.activity.EditNewWithEditTextActivity activity;

	@Override
	public void onClick(View v) {
		activity.autoAddText = true;
		activity.bt_add.performClick();
	}

	AddWhiteBoxListener(EditNewWithEditTextActivity activity) {
		super();
		this.activity = activity;
	}
}
