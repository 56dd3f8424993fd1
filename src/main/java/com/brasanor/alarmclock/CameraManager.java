/*
 * Opens the front or back camera, sets the picture format, display orientation and focus, and
 * starts a preview on a SurfaceHolder whose frames go to FacePreviewCallback. initCamera must run
 * first: it stores the holder and format, closes any open camera, opens the one chosen by the
 * static cameraFacing, reports the outcome to the ready listener, and then sets up the display.
 * switchCamera flips cameraFacing and runs initCamera again with the stored holder and format.
 * cameraFacing, savePath and pictureListener are static, so every instance shares them, and
 * PictureSaver and FacePreviewCallback read them directly.
 */
package com.brasanor.alarmclock;

import android.app.Activity;
import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;

public class CameraManager {
	// 默认为前置
	static int cameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
	private int cameraId;// 相机id
	private Camera camera;// 相机实例
	/**
	 * initCamera stores this so that switchCamera can set up the new camera with the same format.
	 */
	private int pictureFormat = ImageFormat.UNKNOWN;// 图片格式
	private Context context;// 上下文环境
	/**
	 * initCamera also stores this for switchCamera; it stays null until initCamera has run.
	 */
	private SurfaceHolder holder;// 显示层的holder
	// 自动对焦回调
	private AutoFocusListener autoFocusCallback;
	private PictureSaver pictureCallback;// 图片回调对象
	private FacePreviewCallback previewCallback;// 视频预览回调对象
	private CameraReadyListener cameraReadyListener;// load监听
	/**
	 * FacePreviewCallback reads this directly and drops the current frame when it is null.
	 */
	FaceDetectionListener faceListener;// 识别监听
	/**
	 * Because this is static, PictureSaver notifies whichever listener any instance set last.
	 */
	public static PhotoSavedListener pictureListener;// 照片完成监听
	/**
	 * takePhoto overwrites this on each shot, and PictureSaver reads it when it writes the file.
	 */
	static String savePath;// 保存路径

	public CameraManager(Context context) {
		this.context = context;
	}

	// 打开相机, 设置方向值0为后置, 1为前置相机
	private void openCamera(int position) {
		// Any position other than front picks the first back camera. If nothing matches or opening
		// fails, camera stays null, and initCamera tells the listener it is not ready.
		try {
			Camera.CameraInfo info = new Camera.CameraInfo();
			int numCameras = Camera.getNumberOfCameras();
			// 判断前置还是后置
			for (int i = 0; i < numCameras; i++) {
				// 获取信息
				Camera.getCameraInfo(i, info);
				// 开启前置
				if (position == Camera.CameraInfo.CAMERA_FACING_FRONT) {
					if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
						camera = Camera.open(i);
						cameraId = i;
						break;
					}
				} else if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {// 后置
					camera = Camera.open(i);
					cameraId = i;
					break;
				}
			}
		} catch (Exception e) {
			Log.v("LOG", "CameraManager class startFaceDetection method error:"
					+ e.getMessage());
		}
	}

	// 开启自动对焦
	private void startAutoFocus() {
		// Needs an open camera; only setupDisplay calls this, and initCamera has already returned
		// early if the camera is null.
		Camera.Parameters parameters = camera.getParameters();
		// 定焦相机不支持连续对焦, 设置了会抛异常
		if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
		}
		// A new FacePreviewCallback is made on each setup, which resets its one-second frame
		// throttle.
		autoFocusCallback = new AutoFocusListener();
		previewCallback = new FacePreviewCallback(this);
		camera.setParameters(parameters);
		camera.setPreviewCallback(previewCallback);
		// 开启预览
		camera.startPreview();
		// Camera.autoFocus is only valid while the preview is running, so it comes after
		// startPreview.
		camera.autoFocus(autoFocusCallback);
	}

	// 安装并开启预览
	private void setupDisplay() {
		try {
			// 设置预览旋转的角度
			camera.setDisplayOrientation(getDisplayRotation());
			startAutoFocus();// 开启自动对焦
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (IOException e) {
			e.printStackTrace();
			Log.v("LOG", "CameraManager class setDisplay method error:"
					+ e.getMessage());
		}
	}

	@SuppressWarnings("deprecation")
	public int getDisplayRotation() {
		// The context passed to the constructor must be an Activity, otherwise this cast throws
		// ClassCastException.
		Activity activity = (Activity) context;
		Display display = activity.getWindowManager().getDefaultDisplay();
		int rotation = display.getRotation();
		int degrees = 0;
		// Maps the screen rotation to a preview angle in degrees: for example, ROTATION_0
		// (portrait) gives 90 and ROTATION_270 gives 180. Any other value leaves 0.
		switch (rotation) {
		case Surface.ROTATION_0:
			degrees = 90;
			break;
		case Surface.ROTATION_90:
			degrees = 0;
			break;
		case Surface.ROTATION_180:
			degrees = 270;
			break;
		case Surface.ROTATION_270:
			degrees = 180;
		}

		return degrees;
	}

	// 初始化相机
	public void initCamera(SurfaceHolder holder, int pictureFormat) {
		this.pictureFormat = pictureFormat;
		this.holder = holder;

		// 如果过打开了, 就先关闭
		if (camera != null) {
			camera.cancelAutoFocus();
			camera.stopPreview();
			camera.release();
			camera = null;
		}

		// After the release above, camera is null again, so a null camera after this call means no
		// matching camera was found or opening it failed.
		openCamera(cameraFacing);

		// The listener is told before the null check, so it also hears about a failure, as a null
		// camera and false.
		if (cameraReadyListener != null) {
			cameraReadyListener.onCameraReady(camera, camera != null);
		}
		if (camera == null) {
			return;
		}

		// 设置参数
		Camera.Parameters parameters = camera.getParameters();
		// The format is applied only once the camera has opened, and before setupDisplay starts
		// the preview.
		parameters.setPictureFormat(pictureFormat);
		camera.setParameters(parameters);

		setupDisplay();
	}

	public void setCameraReadyListener(CameraReadyListener listener) {
		cameraReadyListener = listener;
	}

	// 设置人脸识别回调
	public void setFaceListener(FaceDetectionListener listener) {
		faceListener = listener;
	}

	// 设置图片保存的回调
	public void setPictureListener(PhotoSavedListener listener) {
		pictureListener = listener;
	}

	// 点击拍照, 临时路径和角度
	public synchronized void takePhoto(String path, int degree) {
		// The path is static, so each new call replaces it and PictureSaver writes to the most
		// recent one.
		savePath = path;
		try {
			// One PictureSaver is built and then reused. The value passed in is compared against
			// the Surface.ROTATION_* codes 0 to 3, not against angles.
			if (pictureCallback == null) {
				pictureCallback = new PictureSaver(this, degree);
			}
			pictureCallback.setRotation(degree);
			// With no open camera this throws; the exception is only logged and no photo is taken.
			camera.takePicture(null, null, pictureCallback);
		} catch (Exception e) {
			Log.v("LOG", "CameraManager class openShutter method error:"
					+ e.getMessage());
		}
	}

	// 切换相机
	public synchronized void switchCamera() {
		// cameraFacing is flipped first, so the new choice stays in place even if reinitialising
		// fails; any exception is only logged.
		try {
			// 索引
			if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				cameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
			} else {
				cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
			}

			// 重新初始化
			initCamera(holder, pictureFormat);
		} catch (Exception e) {
			Log.v("LOG", "CameraManager class setCameraPosition method error:"
					+ e.getMessage());
		}
	}

	// 释放相机资源
	public void release() {
		// Camera is set to null afterwards, so a second call does nothing; unlike initCamera, this
		// does not cancel autofocus.
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}
}
