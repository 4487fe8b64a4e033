/*
 * Stand-in for CameraView 1.x (com.otaliastudios.cameraview), which no Maven repository serves in
 * its 1.x form. A camera is a device: this plain stand-in has only the members the app's
 * SearchByPictureFragment and SearchByPicturePresenter call. Capturing hands the listeners a plain
 * picture of what the camera is pointed at: the image file named by the system property
 * "cameraview.scene" if set, else a plain grey frame.
 */
package com.otaliastudios.cameraview;

/** Actions a gesture can be mapped to. */
public enum GestureAction {
    ZOOM, FOCUS_WITH_MARKER
}
