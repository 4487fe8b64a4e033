/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), which no Maven repository serves.
 * Only the classes and members the app's ChartFragment and RadarMarkerView call, written from
 * those callers: a radar chart that draws its data sets, shows a marker view at each highlighted
 * entry and labels its axes through the axis value formatter.
 */
package com.github.mikephil.charting.utils;

/** A point (or an offset) in pixels. */
public class MPPointF {
    public float x;
    public float y;

    public MPPointF() {
    }

    public MPPointF(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
