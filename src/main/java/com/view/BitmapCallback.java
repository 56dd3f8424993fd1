package com.view;

import android.graphics.Bitmap;

public interface BitmapCallback {

  /**
   * Called with the resulting bitmap.
   * @param bitmap the bitmap
   */
   void onBitmapReady(Bitmap bitmap);
  }
