/*
 * Callback interface that PictureSaver calls with the original, unrotated camera JPEG bytes after
 * it has written the file.
 */
package com.brasanor.alarmclock;

public interface PhotoSavedListener {
	// 图片存储回调
    public void onPhotoSaved(byte[] data);
}
