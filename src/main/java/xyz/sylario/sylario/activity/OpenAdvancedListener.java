/*
 * Opens the advanced settings panel on click via showAdvancedSettings, which also hides the choice
 * and bottom bars and reattaches the panel's listeners.
 */
package xyz.sylario.sylario.activity;

import android.view.View;

class OpenAdvancedListener implements android.view.View.OnClickListener {

	final xyz.sylario.sylario.activity.EditNewWithEditTextActivity activity;

	@Override
	public void onClick(View v) {
		activity.showAdvancedSettings();
	}

	OpenAdvancedListener(EditNewWithEditTextActivity activity) {
		super();
		this.activity = activity;
	}
}
