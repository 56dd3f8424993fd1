/*
 * Callback receiving loaded image bytes, the caller's request id as flag, and where the bytes came
 * from.
 */
package com.socket;

public interface ImageLoadListener {
    public void onImageLoaded(byte[] imageData, int flag, String path);
}
