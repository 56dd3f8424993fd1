package com.brasanor.alarmclock;

import android.media.FaceDetector;

// 识别监听器
public interface FaceDetectionListener {
	 // 人脸检测
	 public void onFaceChecked(boolean result, FaceDetector.Face face);
	 // 屏幕旋转方向
     public int getRotation();
}
