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

/** The values of one polygon on the radar, with how it is drawn. */
public class RadarDataSet implements IRadarDataSet {
    private final List<RadarEntry> entries;
    private final String label;
    private int color = Color.rgb(140, 234, 255);
    private int fillColor = Color.rgb(140, 234, 255);
    private boolean drawFilled;
    private int fillAlpha = 85;
    private float lineWidth = 2.5f;
    private boolean drawHighlightCircle;
    private boolean drawHighlightIndicators = true;

    public RadarDataSet(List<RadarEntry> entries, String label) {
        this.entries = entries == null ? new ArrayList<RadarEntry>() : entries;
        this.label = label;
    }

    @Override public String getLabel() { return label; }
    @Override public int getEntryCount() { return entries.size(); }
    @Override public RadarEntry getEntryForIndex(int index) { return entries.get(index); }

    public void setColor(int color) { this.color = color; }
    @Override public int getColor() { return color; }

    public void setFillColor(int fillColor) { this.fillColor = fillColor; }
    @Override public int getFillColor() { return fillColor; }

    public void setDrawFilled(boolean drawFilled) { this.drawFilled = drawFilled; }
    @Override public boolean isDrawFilledEnabled() { return drawFilled; }

    /** 0 to 255 */
    public void setFillAlpha(int fillAlpha) { this.fillAlpha = fillAlpha; }
    @Override public int getFillAlpha() { return fillAlpha; }

    /** in dp */
    public void setLineWidth(float lineWidth) { this.lineWidth = lineWidth; }
    @Override public float getLineWidth() { return lineWidth; }

    public void setDrawHighlightCircleEnabled(boolean enabled) { this.drawHighlightCircle = enabled; }
    @Override public boolean isDrawHighlightCircleEnabled() { return drawHighlightCircle; }

    public void setDrawHighlightIndicators(boolean enabled) { this.drawHighlightIndicators = enabled; }
    @Override public boolean isDrawHighlightIndicators() { return drawHighlightIndicators; }
}
