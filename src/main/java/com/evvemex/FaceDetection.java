/*
 * Reports whether a bitmap contains at least one face, using Android's FaceDetector. The input is
 * compressed to a JPEG at quality 20 and decoded back as RGB_565, the pixel format FaceDetector
 * requires. That gives a separate copy, which is searched for up to maxFaces faces and then
 * recycled.
 */
package com.evvemex;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.FaceDetector;
import android.util.Log;

import java.io.ByteArrayOutputStream;

public class FaceDetection {
    private Bitmap bitmap;
    private FaceDetector.Face[] faces;
    private FaceDetector detector;
    /**
     * Sizes both the detector and the result array; with 1, detection stops at the first face
     * found.
     */
    private int maxFaces = 1;

    public FaceDetection() {}

    public boolean detectFaces(Bitmap bitmap) {
        boolean isFaceDetected = true;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 20, baos);
            byte[] bytes = baos.toByteArray();
            baos.close();
            this.bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
            detector = new FaceDetector(this.bitmap.getWidth(), this.bitmap.getHeight(), maxFaces);
            faces = new FaceDetector.Face[maxFaces];
            int count = detector.findFaces(this.bitmap, faces);
            this.bitmap.recycle();
            this.bitmap = null;

            isFaceDetected = count != 0;
        } catch (Exception e) {
            Log.v("LOG", "FaceDetection class startDetection method error:" + e.getMessage());
            // Any failure, such as a null input or a decode that returns null, reports no face
            // instead of propagating.
            isFaceDetected = false;
        }
        return isFaceDetected;
    }
}
