/*
 * Each click adds a new, empty text box over the editor's image, styles it from the activity's
 * flags and frame count, and makes it the chosen box. The box's focus listener writes currentView,
 * backgroundEditText and the et_content text, which the style, bold and share listeners then read.
 */
package xyz.sylario.sylario.activity;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import xyz.sylario.sylario.util.SysTool;
import xyz.sylario.sylario.views.AutoResizeEdittext;

class AddBoxListener implements android.view.View.OnClickListener {

	final xyz.sylario.sylario.activity.EditNewWithEditTextActivity activity;

	@Override
	public void onClick(View v) {
		final AutoResizeEdittext editText = new AutoResizeEdittext(activity);
		// AddWhiteBoxListener sets autoAddText for the white box: black text on white, without shadow.
		if (activity.autoAddText) {
			editText.setBackgroundColor(Color.WHITE);
			editText.setShadowLayer(0, 0, 0, Color.TRANSPARENT);
			editText.setTextColor(Color.BLACK);
			// The flag is cleared, so only this one box gets the white-box style and the next
			// plain add is transparent again.
			activity.autoAddText = false;
		} else {
			editText.setBackgroundColor(Color.TRANSPARENT);
			editText.setShadowLayer(4f, 2f, 2f, Color.BLACK);
			editText.setTextColor(Color.WHITE);
			// When there is more than one frame, as in a GIF, the box's shadow is turned off.
			if (activity.frameCount > 1) {
				editText.setShadowEnabled(false);
			}
		}
		editText.setHint("请点击编辑");
		// As wide as the image and a quarter of its height, over the image's bottom quarter.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(activity.displayWidth, activity.displayHeight / 4);
		// Worked example: an image shown 400 px high gives a box 100 px tall with a top margin of
		// 300, ending at the image's bottom. Integer division drops remainders, so 401 also gives
		// 100 and 300.
		params.topMargin = activity.displayHeight / 4 * 3;
		editText.setLayoutParams(params);
		editText.setLineSpacing(4f, 1f);
		editText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
		// Text starts at 29sp, with 16 passed as the minimum size and at most three lines.
		editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 29);
		editText.setMinTextSize(16);
		editText.setMaxLines(3);
		// 5dp of padding on every side, converted to pixels for this screen.
		int x = SysTool.convertDipToPx(activity, 5);
		editText.setPadding(x, x, x, x);

		final EditNewWithEditTextActivity.MyView myView = new EditNewWithEditTextActivity.MyView(editText, false, false);
		// The focused box is the one typed into, styled and given a background; et_content takes its text.
		View.OnFocusChangeListener select = new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus) {
					activity.currentView = myView;
					activity.backgroundEditText = editText;
					activity.et_content.setText(editText.getText());
					activity.et_content.setSelection(activity.et_content.getText().length());
					activity.ll_choice.setVisibility(View.VISIBLE);
				}
			}
		};
		editText.setOnFocusChangeListener(select);
		// The box goes into views before it is shown, so the colour, bold and share listeners can
		// reach it.
		activity.views.add(myView);
		activity.rl_container.addView(editText);
		// The listener is also called directly, so the new box becomes current even when
		// requestFocus does not move focus to it.
		select.onFocusChange(editText, true);
		editText.requestFocus();
	}

	AddBoxListener(EditNewWithEditTextActivity activity) {
		super();
		this.activity = activity;
	}
}
