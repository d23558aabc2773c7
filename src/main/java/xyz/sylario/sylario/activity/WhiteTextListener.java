/*
 * Turns the chosen box's text white and drops generatedGifPath. With no box chosen, nothing
 * changes.
 */
package xyz.sylario.sylario.activity;

import android.graphics.Color;
import android.view.View;

import xyz.sylario.sylario.R;

class WhiteTextListener implements android.view.View.OnClickListener {

	final xyz.sylario.sylario.activity.EditNewWithEditTextActivity activity;

	@Override
	public void onClick(View v) {
		if (activity.currentView != null) {
			activity.generatedGifPath = null;
			activity.currentView.editText.setTextColor(Color.WHITE);
			// White text gets a dark shadow, the other colours a light one.
			activity.currentView.editText.setShadowLayer(4f, 2f, 2f, activity.getResources().getColor(R.color.quantum_black_text));
		}
	}

	WhiteTextListener(EditNewWithEditTextActivity activity) {
		super();
		this.activity = activity;
	}
}
