/*
 * Lets the user choose or take a photo, crop it, and return the cropped file's path. On first
 * creation it opens PhotoPickerActivity with REQUEST_PICK. Result 3 brings a gallery path, and
 * result 9 starts the camera with request 2, writing to a file address kept in photoUri. Both
 * paths decode the image scaled to the screen, rotate it by its EXIF orientation, and show it in
 * the CropImageView. OK runs cropAndSave, which hands a SaveImageTask to a new thread. That task
 * posts ResizeAndSaveTask back to the UI thread to crop, scale, save, and finish through
 * CropResultListener.
 */
package com.dorrorex.pilipili.ui.component.photopicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Toast;

import com.edmodo.cropper.CropImageView;
import com.dorrorex.pilipili.R;
import com.dorrorex.pilipili.ui.util.EventTracker;
import com.dorrorex.pilipili.ui.util.Logger;
import com.dorrorex.pilipili.ui.util.ViewUtil;
import com.dorrorex.pilipili.ui.widget.LoadingDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * 图片裁剪
 * 
 */
@SuppressWarnings("deprecation")
public class PhotoCropperActivity extends Activity implements View.OnClickListener {
	/** 选取图片的请求码 */
	public static final int REQUEST_PICK = 1;

	/**
	 * Tag passed to the core logger when opening or closing the crop output stream fails.
	 */
	private static final String TAG = "PhotoCropperActivity";

	/** 照片路径 */
	private String picturePath;

	/** 拍照的地址 */
	private String capturedPath = null;

	/** 裁剪保存 */
	FileOutputStream outputStream = null;
	/** 采样率 */
	private int sampleSize;

	/** 拍摄的照片 */
	private Uri photoUri;

	/**
	 * Package-private because ResizeAndSaveTask reads the cropped image straight from this view.
	 */
	CropImageView cropImageView;

	private float imageWidth, imageHeight;

	private String captureMode = "take_pic";

	/**
	 * The caller receives the result in onActivityResult with request code REQUEST_PICK. On
	 * success the result code is also REQUEST_PICK, with the path under "data".
	 */
	public static void start(Activity activity) {
		Intent intent = new Intent(activity, PhotoCropperActivity.class);
		activity.startActivityForResult(intent, REQUEST_PICK);
	}

	public static void start(Fragment parentFragment) {
		Intent intent = new Intent(parentFragment.getActivity(), PhotoCropperActivity.class);
		parentFragment.startActivityForResult(intent, REQUEST_PICK);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_cropper);
		bindViews();
		// A screen recreated (after a rotation, or while the camera app ran) opens no second
		// picker: it keeps the capture's address and shows again the photo it showed.
		if (savedInstanceState == null) {
			launchPicker();
		} else {
			photoUri = savedInstanceState.getParcelable("photoUri");
			picturePath = savedInstanceState.getString("picturePath");
			if (picturePath != null && photoUri != null) {
				// Replays a camera result as request 2 with RESULT_OK, which decodes the image
				// again from photoUri.
				onActivityResult(2, Activity.RESULT_OK, null);
			} else if (picturePath != null) {
				// Replays a gallery result with result code 3 and the saved path, which goes back
				// through the same decode and rotate steps.
				onActivityResult(REQUEST_PICK, 3, new Intent().putExtra("data", picturePath));
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Both values are saved so that onCreate can tell a camera capture from a gallery choice
		// after a recreation.
		outState.putParcelable("photoUri", photoUri);
		outState.putString("picturePath", picturePath);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_PICK:
			switch (resultCode) {
			// This is the inherited Activity.RESULT_CANCELED, so backing out of the picker also
			// closes the cropper.
			case PhotoPickerActivity.RESULT_CANCELED:
				finish();
				break;
			// Code 3 is what PhotoPickerActivity.onPhotoSelected sets, with the chosen file's path
			// under "data".
			case 3:
				// 有相册选取进入的
				EventTracker.trackTakePicPath(PhotoCropperActivity.this, "从相册选取图片");
				picturePath = data.getStringExtra("data");
				// The rotation is read from the original file, because decodeScaled returns a
				// bitmap with no EXIF data.
				int digree = readExifRotation(picturePath);
				Logger.logDebug("digree:" + digree);
				Bitmap bmp = decodeScaled(picturePath);
				// decodeScaled returns null if the file cannot be decoded: the screen closes with
				// the save-error toast, as a failed capture does.
				if (bmp == null) {
					showSaveError();
					finish();
					break;
				}
				if (digree != 0) {
					// 旋转图片
					Matrix m = new Matrix();
					m.postRotate(digree);
					try {
						// If rotating runs out of memory, the unrotated bitmap is kept and shown.
						bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, true);
					} catch (OutOfMemoryError ex) {
					}
				}
				cropImageView.setImageBitmap(bmp);
				break;
			// Code 9 comes from the picker's capture button. This screen then starts the camera
			// itself.
			case 9:
				launchCamera();
				break;
			}
			break;
		// Request 2 is used only by launchCamera.
		case 2:
			switch (resultCode) {
			case Activity.RESULT_OK:
				// 拍照成功，从拍照保存的 Uri 读取图片
				if (photoUri != null) {
					EventTracker.trackTakePicPath(PhotoCropperActivity.this, "拍照成功");
					Logger.logDebug("path:" + photoUri.getPath());
					Bitmap bmp = loadBitmapFromUri(this, photoUri);
					int digree = readExifRotation(photoUri.getPath());
					Logger.logDebug("digree:" + digree);
					// Rotation is only attempted on a bitmap that decoded, so a null bitmap
					// reaches the failure branch below.
					if (digree != 0 && bmp != null) {
						// 旋转图片
						Matrix m = new Matrix();
						m.postRotate(digree);
						try {
							bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, true);
						} catch (OutOfMemoryError ex) {
						}
					}
					if (bmp == null) {
						EventTracker.trackTakePicPath(PhotoCropperActivity.this, "拍照失败OOM");
						showSaveError();
						finish();
						return ;
					}
					// Recording the path lets onSaveInstanceState keep both values, so a recreated
					// screen replays this branch.
					picturePath = photoUri.getPath();
					cropImageView.setImageBitmap(bmp);
				} else {
					EventTracker.trackTakePicPath(PhotoCropperActivity.this, "拍照失败Uri Null");
					showSaveError();
					finish();
				}
				break;
			default:
				// Any other camera result, such as a cancel, closes the screen without a result.
				finish();
				break;
			}
			break;
		}

	}

	/**
	 * Returns null when the context or uri is missing, when the file cannot be decoded, or when
	 * decoding runs out of memory.
	 */
	private Bitmap loadBitmapFromUri(Context context, Uri uri) {
		Bitmap result = null;
		if (context != null && uri != null) {
			try {
				result = decodeScaled(uri.getPath());
			} catch (OutOfMemoryError ex) {
			}
		}
		return result;
	}

	/**
	 * 读取图片属性：旋转的角度
	 * 
	 * @param path
	 *            图片绝对路径
	 * @return degree旋转的角度
	 */
	private int readExifRotation(String path) {

		ExifInterface exif = null;
		try {
			exif = new ExifInterface(path);
		} catch (IOException e) {
			e.printStackTrace();
		}

		int digree = 0;

		if (exif != null) {
			// 读取图片中相机方向信息
			int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			Logger.logDebug("ori:" + ori);
			switch (ori) {
			case ExifInterface.ORIENTATION_ROTATE_90:
			case ExifInterface.ORIENTATION_TRANSPOSE:
				digree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
			case ExifInterface.ORIENTATION_FLIP_VERTICAL:
				digree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
			case ExifInterface.ORIENTATION_TRANSVERSE:
				digree = -90;
				break;
			}
		}
		return digree;
	}

	/**
	 * The hardware layer is set on the crop view before the first bitmap is shown.
	 */
	private void bindViews() {
		cropImageView = (CropImageView) findViewById(R.id.cropper);
		ViewUtil.setHardwareLayer(cropImageView, true);// 指定渲染模式
		findViewById(R.id.ok).setOnClickListener(this);
		findViewById(R.id.cancel).setOnClickListener(this);
	}

	/**
	 * The request code is REQUEST_PICK, so the picker's result codes 0, 3 and 9 are handled under
	 * that case in onActivityResult.
	 */
	private void launchPicker() {
		Intent intent = new Intent(PhotoCropperActivity.this,PhotoPickerActivity.class);
		startActivityForResult(intent, REQUEST_PICK);
	}

	/**
	 * Each capture goes to a new file named after the current time in milliseconds, inside a
	 * "Pilipili" folder on external storage. The folder is created if it is absent. photoUri is
	 * kept in a field and in the saved state, so the result can be read even if this screen is
	 * recreated while the camera runs.
	 */
	private void launchCamera() {
		EventTracker.trackTakePicPath(PhotoCropperActivity.this, "点击拍照");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			String dir = android.os.Environment.getExternalStorageDirectory().toString() + "/Pilipili";
			File fileDir = new File(dir);
			if (!fileDir.exists()) {
				fileDir.mkdirs();
			}
			File image = new File(fileDir, System.currentTimeMillis() + ".jpg");
			capturedPath = image.getAbsolutePath();
			Logger.logDebug("imageUrl:" + capturedPath);
			photoUri = Uri.fromFile(image);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
		startActivityForResult(intent, 2);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ok:
			// A new CropResultListener is made for each tap on OK.
			cropAndSave(new CropResultListener(this));
			break;
		case R.id.cancel:
			finish();
			break;
		}
	}

	/**
	 * Creates an empty file with a random UUID name in the app cache directory, opens a stream on
	 * it, shows the loading dialog, and starts the save thread. It returns the path, or null if
	 * the stream cannot be opened. The finally block closes the stream before the method returns
	 * in either case. The image itself is written later by saveBitmap through a stream of its own.
	 */
	private String cropAndSave(final CropCallback listener) {

		final String path = getCacheDir() + "/" + UUID.randomUUID().toString() + ".jpg";
		final File file = new File(path);
		// 如果文件不存在，重新创建一个
		if (!file.exists()) {
			Logger.logDebug("File not exit.");
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		Logger.logDebug("file is exits:" + file.exists());

		try {
			outputStream = new FileOutputStream(path);

			LoadingDialog.show(this);

			// The thread does no work of its own. SaveImageTask posts the crop and save back to
			// the UI thread.
			new Thread(new SaveImageTask(this, file, listener, path)).start();

			return path;
		} catch (FileNotFoundException e) {
			com.dorrorex.pilipili.core.Logger.logWarn(TAG, e.toString());
		} finally {
			try {
				if (outputStream != null) {
					outputStream.flush();
					outputStream.close();
				}
			} catch (IOException e) {
				com.dorrorex.pilipili.core.Logger.logWarn(TAG, e.toString());
			}
		}

		return null;
	}

	/**
	 * The source bitmap is recycled, so callers must use only the returned one. For example, a
	 * ratio of 0.5 turns a 2400-pixel-wide crop into a 1200-pixel-wide one.
	 */
	Bitmap scaleBitmap(Bitmap origin, float ratio) {
		Matrix matrix = new Matrix();
		matrix.postScale(ratio, ratio);
		Bitmap newBM = Bitmap.createBitmap(origin, 0, 0, origin.getWidth(), origin.getHeight(), matrix, true);

		origin.recycle();

		return newBM;
	}

	/**
	 * Compresses to JPEG at quality 80 in memory, then writes the bytes to the file. It returns
	 * true only if the write and flush both succeed. Any exception makes it return false.
	 */
	public boolean saveBitmap(Bitmap bitmap, File file) {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);// 质量压缩至80

		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			fos.write(baos.toByteArray());
			fos.flush();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * 按屏幕尺寸采样解析照片
	 */
	private Bitmap decodeScaled(String picturePath) {
		final DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(picturePath, opts);
		opts.inJustDecodeBounds = false;
		// 记录原图的宽高
		imageWidth = opts.outWidth;
		imageHeight = opts.outHeight;
		float rate = Math.max(1.0f * imageWidth / screenWidth, 1.0f * imageHeight / screenHeight);
		if ((int) rate <= 1) {
			sampleSize = 1;
		} else {
			sampleSize = (int) rate;
		}
		opts.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(picturePath, opts);

	}

	/**
	 * Package-private so CropResultListener can show the same toast when saving fails.
	 */
	final void showSaveError() {
		Toast.makeText(this, R.string.msg_save_image_failed, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Receives the saved file's path, or null when the crop could not be written.
	 */
	static interface CropCallback {
		public void onCropFinished(String path);
	}
}
