/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), which no Maven repository serves.
 * Only the classes and members the app's ChartFragment and RadarMarkerView call, written from
 * those callers: a radar chart that draws its data sets, shows a marker view at each highlighted
 * entry and labels its axes through the axis value formatter.
 */
package com.github.mikephil.charting.data;

/** One value of a radar data set; its place around the centre is its index in the set. */
public class RadarEntry extends Entry {
    public RadarEntry(float value) {
        super(value);
    }

    public float getValue() {
        return getY();
    }
}
