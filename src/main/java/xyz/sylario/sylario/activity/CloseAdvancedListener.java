/*
 * Closes the editor's advanced settings panel on click by calling hideAdvancedSettings on the
 * activity.
 */
package xyz.sylario.sylario.activity;

import android.view.View;

class CloseAdvancedListener implements android.view.View.OnClickListener {

	final xyz.sylario.sylario.activity.EditNewWithEditTextActivity activity;

	@Override
	public void onClick(View v) {
		activity.hideAdvancedSettings();
	}

	CloseAdvancedListener(EditNewWithEditTextActivity activity) {
		super();
		this.activity = activity;
	}
}
