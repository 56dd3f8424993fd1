package com.view;

import android.graphics.Bitmap;

/**
 * Has one abstract method, so a lambda or anonymous class fits.
 */
public interface BitmapCallback {

  /**
   * Called with the resulting bitmap.
   * @param bitmap the bitmap
   */
   void onBitmapReady(Bitmap bitmap);
  }
