/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), which no Maven repository serves.
 * Only the classes and members the app's ChartFragment and RadarMarkerView call, written from
 * those callers: a radar chart that draws its data sets, shows a marker view at each highlighted
 * entry and labels its axes through the axis value formatter.
 */
package com.github.mikephil.charting.components;

/** On a radar: the axes from the centre, one per entry index, labelled around the web. */
public class XAxis extends AxisBase {
}
