/*
 * Receives the JPEG from Camera.takePicture, mirrors it for the front camera and rotates it by the
 * stored Surface rotation code. It writes the result as a quality-100 JPEG to
 * CameraManager.savePath, restarts the preview, and passes the original camera bytes to
 * CameraManager.pictureListener. CameraManager creates one instance and updates its rotation
 * before each shot.
 */
package com.brasanor.alarmclock;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.util.Log;
import android.view.Surface;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

// jpg图片
public class PictureSaver implements Camera.PictureCallback{
	final CameraManager cameraManager;
    /**
     * Holds a Surface.ROTATION_* code (0 to 3), not degrees: code 1 adds 90 degrees, code 3 adds
     * 180, and codes 0 and 2 add none.
     */
    private int rotation = Surface.ROTATION_90;

    public PictureSaver(CameraManager cameraManager, int rotation){
    	this.cameraManager =  cameraManager;
        this.rotation = rotation;
    }

    public void setRotation(int rotation){
        this.rotation = rotation;
    }

    @Override
    public void onPictureTaken(byte[] data,Camera camera){
        try{            
    		Bitmap rawBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
    		Bitmap rotatedBitmap;
    		Matrix matrix = new Matrix();
    		cameraManager.getDisplayRotation();
    		// The bitmap is cropped to the configured picture size, so the decoded JPEG must be at
    		// least that large or createBitmap throws.
    		Camera.Size size = camera.getParameters().getPictureSize();
    		// 前置
    		if (CameraManager.cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
    			android.graphics.Camera localCamera = new android.graphics.Camera();
    			localCamera.rotateY(180.0F);
    			localCamera.getMatrix(matrix);
    			
    			// 图片角度
    			switch (rotation) {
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
    			switch (rotation) {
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
    		
    		rotatedBitmap = Bitmap.createBitmap(rawBitmap, 0, 0, size.width,
    				size.height, matrix, true);
    		
    		File file = new File(CameraManager.savePath);
    		// 不存在则创建
    		if (!file.getParentFile().exists()){
    			file.getParentFile().mkdirs();
    		}
    		// 压缩到文件中
    		BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));    
    		// The finally block closes the stream even if compress or flush throws.
    		try {
    			rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
    			bos.flush();
    		} finally {
    			bos.close();
    		}
    		
            // The preview stops after takePicture, so it is started again to keep frames coming
            // in.
            camera.stopPreview();
            camera.startPreview();
            rotatedBitmap.recycle();
            
            // Any exception before this point is caught and only logged, so the listener is not
            // called when saving fails.
            CameraManager.pictureListener.onPhotoSaved(data);
        } catch (Exception e) {
        	Log.v("LOG", "AlarmActivity class inner class jpeg error:" + e.getMessage());
        }    	
    }
}
