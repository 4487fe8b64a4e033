/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), which no Maven repository serves.
 * Only the classes and members the app's ChartFragment and RadarMarkerView call, written from
 * those callers: a radar chart that draws its data sets, shows a marker view at each highlighted
 * entry and labels its axes through the axis value formatter.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.interfaces.datasets.IRadarDataSet;

import java.util.ArrayList;
import java.util.List;

/** The data sets a radar chart draws, and how their values are written. */
public class RadarData {
    private final List<IRadarDataSet> dataSets;
    private float valueTextSize = 9f;
    private boolean drawValues = true;
    private int valueTextColor = Color.BLACK;

    public RadarData(List<IRadarDataSet> dataSets) {
        this.dataSets = dataSets == null ? new ArrayList<IRadarDataSet>() : dataSets;
    }

    public List<IRadarDataSet> getDataSets() { return dataSets; }

    public IRadarDataSet getDataSetByIndex(int index) {
        return index >= 0 && index < dataSets.size() ? dataSets.get(index) : null;
    }

    /** The number of axes of the radar: the longest data set's entry count. */
    public int getMaxEntryCount() {
        int max = 0;
        for (IRadarDataSet set : dataSets) max = Math.max(max, set.getEntryCount());
        return max;
    }

    public float getYMax() {
        float max = -Float.MAX_VALUE;
        for (IRadarDataSet set : dataSets)
            for (int i = 0; i < set.getEntryCount(); i++) max = Math.max(max, set.getEntryForIndex(i).getY());
        return max == -Float.MAX_VALUE ? 0f : max;
    }

    /** in dp */
    public void setValueTextSize(float size) { this.valueTextSize = size; }
    public float getValueTextSize() { return valueTextSize; }

    public void setDrawValues(boolean drawValues) { this.drawValues = drawValues; }
    public boolean isDrawValuesEnabled() { return drawValues; }

    public void setValueTextColor(int color) { this.valueTextColor = color; }
    public int getValueTextColor() { return valueTextColor; }
}
