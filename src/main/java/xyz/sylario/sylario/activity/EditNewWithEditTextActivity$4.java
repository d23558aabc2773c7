package xyz.sylario.sylario.activity;

import android.view.View;

class EditNewWithEditTextActivity$4 implements android.view.View.OnClickListener {

	final xyz.sylario.sylario.activity.EditNewWithEditTextActivity activity;

	@Override
	public void onClick(View v) {
		activity.hideAdvancedSettings();
	}

	EditNewWithEditTextActivity$4(EditNewWithEditTextActivity activity) {
		super();
		this.activity = activity;
	}
}
