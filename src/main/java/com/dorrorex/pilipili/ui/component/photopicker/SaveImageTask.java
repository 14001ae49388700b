/*
 * Carries the target file, its path and the callback for one crop. When run on the worker thread
 * started by cropAndSave, it only posts a ResizeAndSaveTask to the activity's UI thread, so
 * cropping, scaling and saving all happen there.
 */
package com.dorrorex.pilipili.ui.component.photopicker;

import java.io.File;

class SaveImageTask implements Runnable {

	/**
	 * Reached by ResizeAndSaveTask for the crop view, scaling and saving.
	 */
	final PhotoCropperActivity activity;

	/**
	 * 文件存放
	 */
	final File file;
	/**
	 * 回调
	 */
	final PhotoCropperActivity.CropCallback callback;
	/**
	 * 文件存放路径
	 */
	final String path;

	SaveImageTask(PhotoCropperActivity activity, File file, PhotoCropperActivity.CropCallback callback, String path) {
		this.activity = activity;
		this.file = file;
		this.callback = callback;
		this.path = path;
	}

	@Override
	public void run() {

		activity.runOnUiThread(new ResizeAndSaveTask(this));

	}

}
