package xyz.sylario.sylario.activity;

import android.graphics.Color;
import android.view.View;

class EditNewWithEditTextActivity$11 implements android.view.View.OnClickListener {

	final xyz.sylario.sylario.activity.EditNewWithEditTextActivity activity;

	@Override
	public void onClick(View v) {
		// The background changed, so any cached export is stale and must be rebuilt.
		activity.generatedGifPath = null;
		// Throws if no background text box has been created yet.
		activity.backgroundEditText.setBackgroundColor(Color.TRANSPARENT);
	}

	EditNewWithEditTextActivity$11(EditNewWithEditTextActivity activity) {
		super();
		this.activity = activity;
	}
}
