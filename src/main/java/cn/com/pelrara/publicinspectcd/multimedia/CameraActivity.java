/*
 * Runs an in-app camera screen that can save several JPEG photos in one visit and returns their
 * paths to the caller. onResume opens the camera and attaches the preview to the SurfaceView
 * holder registered in onCreate, and onPause stops and releases it, so camera is non-null only
 * between those two calls. takePhoto's callback stores the JPEG bytes in photo and swaps the
 * preview panel for the review panel, whose buttons save, save and shoot again, retake or cancel.
 * Saved paths pile up in photos, and finishWithPhotos returns them only when at least one was
 * saved.
 */
package cn.com.pelrara.publicinspectcd.multimedia;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import cn.com.pelrara.publicinspectcd.R;
import cn.com.pelrara.publicinspectcd.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 应用内拍照: 预览, 拍照, 查看后保存/继续拍/重拍/取消.
 * 照片存入 extra "photoDir" 目录, 名称为 yyyyMMddHHmmss.jpg; 结果 extra "photos" 为保存的路径列表.
 */
public class CameraActivity extends Activity implements View.OnClickListener, SurfaceHolder.Callback {

	private static final String TAG = "[CameraActivity]";

	private Camera camera;
	private SurfaceHolder holder;
	private View llytTakePhoto;
	private View btnTakePhoto;
	private View llytViewPhoto;
	private ImageView imageView;
	private String photoDir;
	/** 当前拍好的照片, 未保存 */
	private CameraPhotoBO photo;
	/**
	 * Absolute paths saved during this visit, in save order; entries are only ever added, so a
	 * later cancel still returns them.
	 */
	private final ArrayList<String> photos = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera);
		photoDir = getIntent().getStringExtra("photoDir");
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.camera_SurfaceView);
		holder = surfaceView.getHolder();
		// The surface may not exist yet when onResume runs, so surfaceCreated attaches the preview
		// again once it does.
		holder.addCallback(this);
		llytTakePhoto = findViewById(R.id.camera_llytTakePhoto);
		llytViewPhoto = findViewById(R.id.camera_llytViewPhoto);
		imageView = (ImageView) findViewById(R.id.camera_ImageView);
		btnTakePhoto = findViewById(R.id.camera_btnTakePhoto);
		btnTakePhoto.setOnClickListener(this);
		findViewById(R.id.camera_btnSave).setOnClickListener(this);
		findViewById(R.id.camera_btnGoOn).setOnClickListener(this);
		findViewById(R.id.camera_btnAgain).setOnClickListener(this);
		findViewById(R.id.camera_btnCancel).setOnClickListener(this);
		showPreview();
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Camera.open() gives null when there is no back-facing camera; the next call then
			// throws, and the catch below ends the screen.
			camera = Camera.open();
			camera.setPreviewDisplay(holder);
			// While a taken photo is under review, the preview stays stopped until showPreview
			// restarts it.
			if (photo == null) {
				camera.startPreview();
			}
		} catch (Exception e) {
			Logger.error(TAG, "[open]", e);
			Toast.makeText(this, "无法打开相机", Toast.LENGTH_LONG).show();
			finishWithPhotos();
		}
	}

	@Override
	protected void onPause() {
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		super.onPause();
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		try {
			if (camera != null) {
				camera.setPreviewDisplay(surfaceHolder);
				camera.startPreview();
			}
		} catch (IOException e) {
			Logger.error(TAG, "[surfaceCreated]", e);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.camera_btnTakePhoto:
				takePhoto();
				break;
			case R.id.camera_btnSave:
				if (savePhoto()) {
					finishWithPhotos();
				}
				break;
			case R.id.camera_btnGoOn:
				if (savePhoto()) {
					showPreview();
				}
				break;
			case R.id.camera_btnAgain:
				showPreview();
				break;
			case R.id.camera_btnCancel:
				finishWithPhotos();
				break;
			default:
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back acts like Cancel and is consumed, so the default finish without a result does not
		// run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishWithPhotos();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void takePhoto() {
		if (camera == null) {
			return;
		}
		// Blocks a second takePicture while one is pending; the callback enables the button again
		// on every outcome.
		btnTakePhoto.setEnabled(false);
		// The third argument is the JPEG callback, so data holds compressed JPEG bytes; taking a
		// picture stops the preview, which showPreview restarts.
		camera.takePicture(null, null, new Camera.PictureCallback() {
			@Override
			public void onPictureTaken(byte[] data, Camera cam) {
				btnTakePhoto.setEnabled(true);
				if (data == null || data.length == 0) {
					Toast.makeText(CameraActivity.this, "拍摄照片失败.", Toast.LENGTH_LONG).show();
					return;
				}
				photo = new CameraPhotoBO();
				photo.setPhotoData(data);
				imageView.setImageBitmap(BitmapFactory.decodeByteArray(data, 0, data.length));
				llytTakePhoto.setVisibility(View.GONE);
				llytViewPhoto.setVisibility(View.VISIBLE);
			}
		});
	}

	/** 保存当前照片, 成功或没有照片时返回 true */
	private boolean savePhoto() {
		// Having nothing to save counts as success, so Save finishes and Go on returns straight to
		// the preview.
		if (photo == null) {
			return true;
		}
		File dir = new File(photoDir);
		dir.mkdirs();
		long time = System.currentTimeMillis();
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		File file = new File(dir, format.format(new Date(time)) + ".jpg");
		// 同一秒内多张照片顺延一秒命名
		while (file.exists()) {
			// Steps forward one second at a time until a free name is found; for example, a name
			// ending 05.jpg already present gives 06.jpg, so the name can run ahead of the real
			// time.
			time += 1000;
			file = new File(dir, format.format(new Date(time)) + ".jpg");
		}
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				out.write(photo.getPhotData());
			} finally {
				out.close();
			}
		} catch (IOException e) {
			Logger.error(TAG, "[savePhoto]", e);
			Toast.makeText(this, "照片保存失败", Toast.LENGTH_LONG).show();
			// photo is kept and the review panel stays up, so the user can press Save again.
			return false;
		}
		photo.setPicPath(file.getAbsolutePath());
		photos.add(photo.getPicPath());
		// Clearing photo stops a second press from writing the same picture twice.
		photo = null;
		return true;
	}

	private void showPreview() {
		photo = null;
		imageView.setImageBitmap(null);
		llytViewPhoto.setVisibility(View.GONE);
		llytTakePhoto.setVisibility(View.VISIBLE);
		// camera is null during onCreate, so the first preview starts from onResume or
		// surfaceCreated instead.
		if (camera != null) {
			camera.startPreview();
		}
	}

	private void finishWithPhotos() {
		if (photos.isEmpty()) {
			setResult(RESULT_CANCELED);
		} else {
			setResult(RESULT_OK, new Intent().putStringArrayListExtra("photos", photos));
		}
		finish();
	}
}
