/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), which no Maven repository serves.
 * Only the classes and members the app's ChartFragment and RadarMarkerView call, written from
 * those callers: a radar chart that draws its data sets, shows a marker view at each highlighted
 * entry and labels its axes through the axis value formatter.
 */
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.RadarEntry;

/** What the radar chart reads from a data set to draw it. */
public interface IRadarDataSet {
    String getLabel();

    int getEntryCount();

    RadarEntry getEntryForIndex(int index);

    int getColor();

    int getFillColor();

    boolean isDrawFilledEnabled();

    int getFillAlpha();

    float getLineWidth();

    boolean isDrawHighlightCircleEnabled();

    boolean isDrawHighlightIndicators();
}
