package xyz.sylario.sylario.activity;

import android.text.Editable;

/**
 * Mirrors what is typed in et_content into the chosen box, so both always hold the same text.
 */
class ContentTextWatcher implements android.text.TextWatcher {

	final xyz.sylario.sylario.activity.EditNewWithEditTextActivity activity;

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Without a chosen box the first one takes the text.
		if (activity.currentView == null && !activity.views.isEmpty()) {
			activity.currentView = activity.views.get(0);
		}
		// Skipped when the box already holds the text, as when choosing a box loads its text here.
		if (activity.currentView != null && !s.toString().equals(activity.currentView.editText.getText().toString())) {
			// Only a real change in the text drops the last export.
			activity.generatedGifPath = null;
			activity.currentView.editText.setText(s);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	ContentTextWatcher(EditNewWithEditTextActivity activity) {
		super();
		this.activity = activity;
	}
}
