/*
 * Runs the share export with openPreview set so that it ends in a preview. A still image only gets
 * a toast, and a click during an export is ignored.
 */
package xyz.sylario.sylario.activity;

import android.view.View;

import xyz.sylario.sylario.util.ToastUtil;

class PreviewListener implements android.view.View.OnClickListener {

	final xyz.sylario.sylario.activity.EditNewWithEditTextActivity activity;

	@Override
	public void onClick(View v) {
		if (!activity.isExporting) {
			if (activity.frameCount > 1) {
				// The share button's export runs; onEventMainThread then opens PreviewActivity
				// instead of sharing.
				activity.openPreview = true;
				activity.bt_share.performClick();
			} else {
				ToastUtil.show(activity, "预览失败，预览只适应于gif");
			}
		}
	}

	PreviewListener(EditNewWithEditTextActivity activity) {
		super();
		this.activity = activity;
	}
}
