package xyz.sylario.sylario.activity;

import android.view.View;

import xyz.sylario.sylario.util.SysTool;

/**
 * Reached by tapping the image, and by taps on the root view through RootClickListener.
 */
class ImageClickListener implements android.view.View.OnClickListener {

	final xyz.sylario.sylario.activity.EditNewWithEditTextActivity activity;

	@Override
	public void onClick(View v) {
		// A tap on the image closes the style panel if open, else also the choice bar and the keyboard.
		if (activity.rl_advaned_settings.getVisibility() == View.VISIBLE) {
			activity.hideAdvancedSettings();
		} else {
			// Hides the panel as well, in case it is in any state other than VISIBLE.
			activity.hideAdvancedSettings();
			activity.ll_choice.setVisibility(View.GONE);
			SysTool.hideSoftKeyBoard(activity.et_content);
		}
	}

	ImageClickListener(EditNewWithEditTextActivity activity) {
		super();
		this.activity = activity;
	}
}
