/*
 * Stand-in for CameraView 1.x (com.otaliastudios.cameraview), which no Maven repository serves in
 * its 1.x form. A camera is a device: this plain stand-in has only the members the app's
 * SearchByPictureFragment and SearchByPicturePresenter call. Capturing hands the listeners a plain
 * picture of what the camera is pointed at: the image file named by the system property
 * "cameraview.scene" if set, else a plain grey frame.
 */
package com.otaliastudios.cameraview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

/** Picture helpers. */
public class CameraUtils {

    public interface BitmapCallback {
        void onBitmapReady(Bitmap bitmap);
    }

    /**
     * Decodes picture bytes into a bitmap no larger than maxWidth x maxHeight (sampled down by
     * powers of two) and hands it to the callback on the main thread.
     */
    public static void decodeBitmap(final byte[] source, int maxWidth, int maxHeight, final BitmapCallback callback) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(source, 0, source.length, bounds);
        int sample = 1;
        while (bounds.outWidth / (sample * 2) >= maxWidth || bounds.outHeight / (sample * 2) >= maxHeight) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        final Bitmap bitmap = BitmapFactory.decodeByteArray(source, 0, source.length, options);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onBitmapReady(bitmap);
            }
        });
    }
}
