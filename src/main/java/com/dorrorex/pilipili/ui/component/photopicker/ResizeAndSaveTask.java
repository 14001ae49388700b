/*
 * Crops the image from the cropper view, scales it so it is no wider than 1200 pixels, and saves
 * it to the task's file. It then closes the loading dialog and passes the path, or null if saving
 * failed, to the task's callback. It runs on the UI thread, posted by SaveImageTask.
 */
package com.dorrorex.pilipili.ui.component.photopicker;

import android.graphics.Bitmap;

import com.dorrorex.pilipili.ui.util.Logger;
import com.dorrorex.pilipili.ui.widget.LoadingDialog;

class ResizeAndSaveTask implements Runnable {

	final SaveImageTask task;

	ResizeAndSaveTask(SaveImageTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		Bitmap bmp = task.activity.cropImageView.getCroppedImage();

		// 如果图片宽大于1200，等比例压缩
		float ratio = 1200.0f / bmp.getWidth();
		// For example, a 2400-pixel-wide crop gives a ratio of 0.5 and is scaled to 1200 pixels
		// wide. An 800-pixel-wide crop gives 1.5 and is kept as it is.
		if (ratio < 1) {
			bmp = task.activity.scaleBitmap(bmp, ratio);
		}

		boolean saved = task.activity.saveBitmap(bmp, task.file);
		// The bitmap is recycled only after saving, because saveBitmap still reads it.
		bmp.recycle();

		Logger.logDebug("fileSize:" + task.file.length() / 1024 + "KB");

		LoadingDialog.dismiss();
		// A file that could not be written is reported as a failed save.
		task.callback.onCropFinished(saved ? task.path : null);
	}

}
