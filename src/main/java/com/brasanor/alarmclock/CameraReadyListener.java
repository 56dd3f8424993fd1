package com.brasanor.alarmclock;

import android.hardware.Camera;

// 相机load监听接口
public interface CameraReadyListener {
    // 参数为相机实例,是否成功
	public void onCameraReady(Camera camera, boolean ready);
}
