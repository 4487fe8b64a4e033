/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), which no Maven repository serves.
 * Only the classes and members the app's ChartFragment and RadarMarkerView call, written from
 * those callers: a radar chart that draws its data sets, shows a marker view at each highlighted
 * entry and labels its axes through the axis value formatter.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.RadarData;
import com.github.mikephil.charting.data.RadarEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IRadarDataSet;
import com.github.mikephil.charting.utils.MPPointF;

/**
 * A radar ("spider web") chart: one axis per entry index, starting at the top and going
 * clockwise; each data set is a polygon through its values on those axes.
 */
public class RadarChart extends View {
    private RadarData data;
    private final XAxis xAxis = new XAxis();
    private final YAxis yAxis = new YAxis();
    private final Legend legend = new Legend();
    private final Description description = new Description();
    private MarkerView marker;
    private Highlight[] highlighted;
    private boolean touchEnabled = true;
    private boolean highlightPerTap = true;
    private boolean drawWeb = true;
    private float webLineWidth = 2.5f;
    private float webLineWidthInner = 1.5f;
    private int webColor = Color.rgb(122, 122, 122);
    private int webColorInner = Color.rgb(122, 122, 122);
    private int webAlpha = 150;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RadarChart(Context context) {
        this(context, null);
    }

    public RadarChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RadarChart(Context context, AttributeSet attrs, int defStyle) {
        // MPAndroidChart takes the Y minimum from the data when none is set. This stub fixes it at
        // 0 below, so a value under 0 gives a negative radius in pointFor and is drawn on the
        // opposite side of the centre.
        super(context, attrs, defStyle);
        // the Y axis starts at 0 unless told otherwise
        yAxis.setAxisMinimum(0f);
    }

    public void setData(RadarData data) {
        this.data = data;
        this.highlighted = null;
        invalidate();
    }

    public RadarData getData() { return data; }

    public XAxis getXAxis() { return xAxis; }
    public YAxis getYAxis() { return yAxis; }
    public Legend getLegend() { return legend; }
    public Description getDescription() { return description; }

    public void setMarker(MarkerView marker) { this.marker = marker; }

    /** Highlights these entries (null or empty: none); the marker is drawn at each of them. */
    public void highlightValues(Highlight[] highs) {
        this.highlighted = highs == null || highs.length == 0 ? null : highs;
        invalidate();
    }

    public void setTouchEnabled(boolean enabled) { this.touchEnabled = enabled; }
    public void setHighlightPerTapEnabled(boolean enabled) { this.highlightPerTap = enabled; }

    public void setWebLineWidth(float width) { this.webLineWidth = width; }
    public void setWebLineWidthInner(float width) { this.webLineWidthInner = width; }
    public void setWebColor(int color) { this.webColor = color; }
    public void setWebColorInner(int color) { this.webColorInner = color; }
    /** 0 to 255 */
    public void setWebAlpha(int alpha) { this.webAlpha = alpha; }
    public void setDrawWeb(boolean drawWeb) { this.drawWeb = drawWeb; }

    private float dp(float v) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    private int axisCount() {
        return data == null ? 0 : data.getMaxEntryCount();
    }

    private float yMin() { return yAxis.getAxisMinimum(0f); }

    private float yMax() {
        float max = yAxis.getAxisMaximum(data == null ? 1f : data.getYMax());
        return max <= yMin() ? yMin() + 1f : max;
    }

    private float radius() {
        float labels = xAxis.isEnabled() && xAxis.isDrawLabelsEnabled() ? dp(xAxis.getTextSize()) * 2f : 0f;
        return Math.max(0f, Math.min(getWidth(), getHeight()) / 2f - labels - dp(8));
    }

    /** Where a value lies on the axis of entry index: top first, then clockwise. */
    private MPPointF pointFor(int index, float value) {
        int count = Math.max(1, axisCount());
        double angle = Math.toRadians(-90.0 + 360.0 * index / count);
        float r = (value - yMin()) / (yMax() - yMin()) * radius();
        return new MPPointF(getWidth() / 2f + (float) (r * Math.cos(angle)),
                getHeight() / 2f + (float) (r * Math.sin(angle)));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = axisCount();
        if (data == null || count == 0) return;
        if (drawWeb) drawWeb(canvas, count);
        for (IRadarDataSet set : data.getDataSets()) drawDataSet(canvas, set);
        drawXLabels(canvas, count);
        drawYLabels(canvas);
        drawHighlights(canvas);
        drawLegend(canvas);
        drawDescription(canvas);
    }

    private void drawWeb(Canvas canvas, int count) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp(webLineWidth));
        paint.setColor(webColor);
        paint.setAlpha(webAlpha);
        for (int i = 0; i < count; i++) {
            MPPointF p = pointFor(i, yMax());
            canvas.drawLine(getWidth() / 2f, getHeight() / 2f, p.x, p.y, paint);
        }
        if (webLineWidthInner <= 0f) return;
        paint.setStrokeWidth(dp(webLineWidthInner));
        paint.setColor(webColorInner);
        paint.setAlpha(webAlpha);
        int levels = yAxis.getLabelCount();
        for (int level = 1; level < levels; level++) {
            float value = yMin() + (yMax() - yMin()) * level / (levels - 1);
            Path path = new Path();
            for (int i = 0; i < count; i++) {
                MPPointF p = pointFor(i, value);
                if (i == 0) path.moveTo(p.x, p.y); else path.lineTo(p.x, p.y);
            }
            path.close();
            canvas.drawPath(path, paint);
        }
    }

    private void drawDataSet(Canvas canvas, IRadarDataSet set) {
        if (set.getEntryCount() == 0) return;
        Path path = new Path();
        for (int i = 0; i < set.getEntryCount(); i++) {
            MPPointF p = pointFor(i, set.getEntryForIndex(i).getY());
            if (i == 0) path.moveTo(p.x, p.y); else path.lineTo(p.x, p.y);
        }
        path.close();
        if (set.isDrawFilledEnabled()) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(set.getFillColor());
            paint.setAlpha(set.getFillAlpha());
            canvas.drawPath(path, paint);
        }
        if (set.getLineWidth() > 0f) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(dp(set.getLineWidth()));
            paint.setColor(set.getColor());
            canvas.drawPath(path, paint);
        }
        if (data.isDrawValuesEnabled()) {
            textPaint.setTextSize(dp(data.getValueTextSize()));
            textPaint.setColor(data.getValueTextColor());
            textPaint.setTextAlign(Paint.Align.CENTER);
            for (int i = 0; i < set.getEntryCount(); i++) {
                float y = set.getEntryForIndex(i).getY();
                MPPointF p = pointFor(i, y);
                // Values are written through the Y axis formatter, which rounds to a whole number
                // when none is set. MPAndroidChart writes them with the data set's own value
                // formatter instead.
                canvas.drawText(yAxis.getValueFormatter().getFormattedValue(y, yAxis), p.x, p.y - dp(4), textPaint);
            }
        }
    }

    private void drawXLabels(Canvas canvas, int count) {
        if (!xAxis.isEnabled() || !xAxis.isDrawLabelsEnabled()) return;
        textPaint.setTextSize(dp(xAxis.getTextSize()));
        textPaint.setColor(xAxis.getTextColor());
        textPaint.setTextAlign(Paint.Align.CENTER);
        float outside = yMax() + (yMax() - yMin()) * (dp(xAxis.getTextSize()) / Math.max(1f, radius()));
        for (int i = 0; i < count; i++) {
            MPPointF p = pointFor(i, outside);
            String label = xAxis.getValueFormatter().getFormattedValue(i, xAxis);
            canvas.drawText(label, p.x + dp(xAxis.getXOffset()), p.y + dp(xAxis.getYOffset()) + textPaint.getTextSize() / 2f, textPaint);
        }
    }

    private void drawYLabels(Canvas canvas) {
        if (!yAxis.isEnabled() || !yAxis.isDrawLabelsEnabled()) return;
        textPaint.setTextSize(dp(yAxis.getTextSize()));
        textPaint.setColor(yAxis.getTextColor());
        textPaint.setTextAlign(Paint.Align.LEFT);
        int levels = yAxis.getLabelCount();
        for (int level = 0; level < levels; level++) {
            float value = yMin() + (yMax() - yMin()) * level / (levels - 1);
            MPPointF p = pointFor(0, value);
            canvas.drawText(yAxis.getValueFormatter().getFormattedValue(value, yAxis), p.x + dp(4), p.y, textPaint);
        }
    }

    private void drawHighlights(Canvas canvas) {
        if (highlighted == null) return;
        for (Highlight h : highlighted) {
            IRadarDataSet set = data.getDataSetByIndex(h.getDataSetIndex());
            int index = (int) h.getX();
            if (set == null || index < 0 || index >= set.getEntryCount()) continue;
            RadarEntry entry = set.getEntryForIndex(index);
            MPPointF p = pointFor(index, entry.getY());
            // The indicator here is one line from the centre to the entry, whereas MPAndroidChart
            // draws a horizontal and a vertical line through the highlighted point.
            if (set.isDrawHighlightIndicators()) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(dp(1));
                paint.setColor(set.getColor());
                canvas.drawLine(getWidth() / 2f, getHeight() / 2f, p.x, p.y, paint);
            }
            if (set.isDrawHighlightCircleEnabled()) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getColor());
                canvas.drawCircle(p.x, p.y, dp(4), paint);
            }
            if (marker != null) {
                marker.refreshContent(entry, h);
                marker.draw(canvas, p.x, p.y);
            }
        }
    }

    private void drawLegend(Canvas canvas) {
        if (!legend.isEnabled()) return;
        textPaint.setTextSize(dp(legend.getTextSize()));
        textPaint.setColor(legend.getTextColor());
        textPaint.setTextAlign(Paint.Align.LEFT);
        float x = dp(legend.getXOffset());
        float y = getHeight() - dp(legend.getYOffset());
        float box = textPaint.getTextSize();
        for (IRadarDataSet set : data.getDataSets()) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(set.getColor());
            canvas.drawRect(x, y - box, x + box, y, paint);
            String label = set.getLabel() == null ? "" : set.getLabel();
            canvas.drawText(label, x + box * 1.5f, y, textPaint);
            x += box * 3f + textPaint.measureText(label);
        }
    }

    private void drawDescription(Canvas canvas) {
        if (!description.isEnabled() || description.getText() == null) return;
        textPaint.setTextSize(dp(description.getTextSize()));
        textPaint.setColor(description.getTextColor());
        textPaint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(description.getText(), getWidth() - dp(description.getXOffset()),
                getHeight() - dp(description.getYOffset()), textPaint);
    }

    /** With touch off the chart ignores every touch (this stand-in highlights only from code). */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return touchEnabled && highlightPerTap && super.onTouchEvent(event);
    }
}
