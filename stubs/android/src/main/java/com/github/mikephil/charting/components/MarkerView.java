/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), which no Maven repository serves.
 * Only the classes and members the app's ChartFragment and RadarMarkerView call, written from
 * those callers: a radar chart that draws its data sets, shows a marker view at each highlighted
 * entry and labels its axes through the axis value formatter.
 */
package com.github.mikephil.charting.components;

import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.charts.RadarChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

/**
 * A view drawn by the chart at each highlighted entry. Subclasses fill it in refreshContent; it is
 * laid out at its own size and drawn with its top-left at the entry's point plus getOffset().
 */
public class MarkerView extends RelativeLayout {
    private RadarChart chart;

    public MarkerView(Context context, int layoutResource) {
        super(context);
        View inflated = LayoutInflater.from(context).inflate(layoutResource, this);
        inflated.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        measureAndLayout();
    }

    /** The chart whose bounds the marker is kept in. */
    public void setChartView(RadarChart chart) {
        this.chart = chart;
    }

    public MPPointF getOffset() {
        return new MPPointF();
    }

    /** Called before each draw with the highlighted entry; lays the view out again. */
    public void refreshContent(Entry e, Highlight highlight) {
        measureAndLayout();
    }

    private void measureAndLayout() {
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        measure(unspecified, unspecified);
        layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }

    /** Draws the marker at the given point of the chart, moved back inside the chart if needed. */
    public void draw(Canvas canvas, float posX, float posY) {
        MPPointF offset = getOffset();
        float x = posX + offset.x;
        float y = posY + offset.y;
        if (chart != null) {
            x = Math.max(0f, Math.min(x, chart.getWidth() - getWidth()));
            y = Math.max(0f, Math.min(y, chart.getHeight() - getHeight()));
        }
        int saved = canvas.save();
        canvas.translate(x, y);
        draw(canvas);
        canvas.restoreToCount(saved);
    }
}
