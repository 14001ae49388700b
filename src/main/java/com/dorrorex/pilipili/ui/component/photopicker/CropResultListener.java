/*
 * Finishes the cropper screen once a crop has been saved. A non-null path is returned to the
 * caller under "data" with result code REQUEST_PICK. A null path shows the save-error toast
 * instead.
 */
package com.dorrorex.pilipili.ui.component.photopicker;

import android.content.Intent;

class CropResultListener implements PhotoCropperActivity.CropCallback {

	final PhotoCropperActivity activity;

	CropResultListener(PhotoCropperActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCropFinished(String path) {
		if (path != null) {
			Intent data = activity.getIntent();
			data.putExtra("data", path);
			// The screen's own starting intent is reused as the result data. The caller receives
			// result code 1 (REQUEST_PICK), not RESULT_OK.
			activity.setResult(PhotoCropperActivity.REQUEST_PICK, data);
		} else {
			activity.showSaveError();
		}
		activity.finish();
	}

}
