/*
 * Stand-in for CameraView 1.x (com.otaliastudios.cameraview), which no Maven repository serves in
 * its 1.x form. A camera is a device: this plain stand-in has only the members the app's
 * SearchByPictureFragment and SearchByPicturePresenter call. Capturing hands the listeners a plain
 * picture of what the camera is pointed at: the image file named by the system property
 * "cameraview.scene" if set, else a plain grey frame.
 */
package com.otaliastudios.cameraview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/** The camera preview; start() opens the camera, stop() closes it, capturePicture() shoots. */
public class CameraView extends FrameLayout {
    /** System property naming the image file the camera is pointed at. */
    public static final String SCENE_PROPERTY = "cameraview.scene";
    private static final int PLAIN_WIDTH = 640;
    private static final int PLAIN_HEIGHT = 480;

    private final List<CameraListener> listeners = new ArrayList<>();
    private final Map<Gesture, GestureAction> gestures = new EnumMap<>(Gesture.class);
    private final Handler main = new Handler(Looper.getMainLooper());
    private Flash flash = Flash.AUTO;
    private boolean started;
    private Bitmap preview;

    public CameraView(Context context) {
        this(context, null);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public void addCameraListener(CameraListener listener) {
        if (listener != null) listeners.add(listener);
    }

    public void mapGesture(Gesture gesture, GestureAction action) {
        gestures.put(gesture, action);
    }

    public void setFlash(Flash flash) {
        this.flash = flash;
    }

    /** Opens the camera; the preview shows the scene. */
    public void start() {
        started = true;
        byte[] scene = readScene();
        preview = scene == null ? null : BitmapFactory.decodeByteArray(scene, 0, scene.length);
        invalidate();
    }

    /** Closes the camera; the preview goes dark. */
    public void stop() {
        started = false;
        preview = null;
        invalidate();
    }

    /** Closes the camera and lets go of the listeners. */
    public void destroy() {
        stop();
        listeners.clear();
    }

    /**
     * Takes a picture of the scene and hands it to the listeners on the main thread; with the
     * camera closed, they get an error instead.
     */
    public void capturePicture() {
        if (!started) {
            final CameraException error = new CameraException("capturePicture: the camera is not started");
            main.post(new Runnable() {
                @Override
                public void run() {
                    for (CameraListener l : new ArrayList<>(listeners)) l.onCameraError(error);
                }
            });
            return;
        }
        byte[] scene = readScene();
        final byte[] picture = scene != null ? scene : plainPicture();
        main.post(new Runnable() {
            @Override
            public void run() {
                for (CameraListener l : new ArrayList<>(listeners)) l.onPictureTaken(picture);
            }
        });
    }

    private static byte[] readScene() {
        String path = System.getProperty(SCENE_PROPERTY);
        if (path == null || path.isEmpty()) return null;
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    private static byte[] plainPicture() {
        Bitmap frame = Bitmap.createBitmap(PLAIN_WIDTH, PLAIN_HEIGHT, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.GRAY);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!started) {
            canvas.drawColor(Color.BLACK);
        } else if (preview != null) {
            canvas.drawBitmap(preview, null, new Rect(0, 0, getWidth(), getHeight()), null);
        } else {
            canvas.drawColor(Color.GRAY);
        }
    }
}
