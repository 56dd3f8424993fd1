/*
 * Samples camera preview frames at most about once a second. Each sampled NV21 frame is turned
 * into a JPEG and then a Bitmap, mirrored for the front camera, rotated by the rotation the face
 * listener reports, and checked for faces. The result goes to CameraManager.faceListener. The
 * first positive result also unregisters this callback from the camera, so detection stops until a
 * new callback is installed.
 */
package com.brasanor.alarmclock;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.view.Surface;

import com.evvemex.FaceDetection;

import java.io.ByteArrayOutputStream;

// 视频回调
class FacePreviewCallback implements Camera.PreviewCallback {
	final CameraManager cameraManager;
	/**
	 * Set at construction, so the first frame is processed only after a full second has passed.
	 */
	private long lastFrameTime;

	FacePreviewCallback(CameraManager cameraManager) {
		this.cameraManager = cameraManager;
		lastFrameTime = System.currentTimeMillis();
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// 只允许1s进行一次比较, 1s回调30帧左右
		if (lastFrameTime + 1000 >= System.currentTimeMillis())
			return;
		lastFrameTime = System.currentTimeMillis();

		try {
			// 图片格式
			camera.getParameters().getPreviewFormat();
			// 预览大小
			final Camera.Size size = camera.getParameters().getPreviewSize();
			// 将prerviewFrame转换成bitmap
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// The frame bytes are treated as NV21, the default Android preview format.
			YuvImage image = new YuvImage(data, ImageFormat.NV21, size.width,
					size.height, null);
			Rect frame = new Rect(0, 0, size.width, size.height);
			// 把图片以jpeg格式存入out中
			image.compressToJpeg(frame, 100, out);

			byte[] rawImage = out.toByteArray();
			Matrix matrix = new Matrix();

			// 前置
			if (CameraManager.cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				android.graphics.Camera localCamera = new android.graphics.Camera();
				localCamera.rotateY(180.0F);
				localCamera.getMatrix(matrix);

				// With no face listener, the front-camera frame is dropped here, before it is
				// decoded.
				if (cameraManager.faceListener == null)
					return;

				switch (cameraManager.faceListener.getRotation()) {
				case Surface.ROTATION_0:
					break;
				case Surface.ROTATION_90:
					matrix.postRotate(90);
					break;
				case Surface.ROTATION_180:
					break;
				case Surface.ROTATION_270:
					matrix.postRotate(180);
					break;
				}
			} else {// 后置, 直接旋转
				switch (cameraManager.faceListener.getRotation()) {
				case Surface.ROTATION_0:
					break;
				case Surface.ROTATION_90:
					matrix.setRotate(90);
					break;
				case Surface.ROTATION_180:
					break;
				case Surface.ROTATION_270:
					matrix.postRotate(180);
					break;
				}
			}
			// 创建位图
			Bitmap bmp = BitmapFactory.decodeByteArray(rawImage, 0,
					rawImage.length);
			// Crops to the full preview size and applies the matrix with filtering.
			Bitmap rotatedBitmap = Bitmap.createBitmap(bmp, 0, 0, size.width,
					size.height, matrix, true);

			if (cameraManager.faceListener != null) {
				// 检查有没有脸, 有就取消预览回调
				boolean result = new FaceDetection().detectFaces(rotatedBitmap);
				if (result) {
					cameraManager.faceListener.onFaceChecked(true, null);
					camera.setPreviewCallback(null);// 取消预览回调
				} else {
					cameraManager.faceListener.onFaceChecked(false, null);
				}
			}
		} catch (Exception e) {
		}
	}

}
