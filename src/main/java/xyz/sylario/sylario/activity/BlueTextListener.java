/*
 * Turns the chosen box's text blue with a light shadow and drops generatedGifPath.
 */
package xyz.sylario.sylario.activity;

import android.graphics.Color;
import android.view.View;

import xyz.sylario.sylario.R;

class BlueTextListener implements android.view.View.OnClickListener {

	final xyz.sylario.sylario.activity.EditNewWithEditTextActivity activity;

	@Override
	public void onClick(View v) {
		// With no box chosen, the click does nothing.
		if (activity.currentView != null) {
			activity.generatedGifPath = null;
			activity.currentView.editText.setTextColor(Color.BLUE);
			activity.currentView.editText.setShadowLayer(4f, 2f, 2f, activity.getResources().getColor(R.color.quantum_white_text));
		}
	}

	BlueTextListener(EditNewWithEditTextActivity activity) {
		super();
		this.activity = activity;
	}
}
