// Stand-in for MPAndroidChart's LineChart: a View that draws the lines of its LineData with
// circles at the points, a left value axis and an x axis whose labels come from its formatter,
// dashed or solid grid lines, and the "no data" text while there is nothing to show.
// No touch, zoom, legend or description drawing.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Lays out and paints everything in onDraw from the current data and axis settings, reusing one
 * Paint that each step restyles before it draws. Unlike MPAndroidChart, it keeps no viewport
 * handler or transformers, so the content rectangle and the value-to-pixel mapping are worked out
 * again on every frame.
 */
public class LineChart extends View {
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private LineData data;
    private String noDataText = "No chart data available.";
    private int noDataTextColor = Color.rgb(247, 189, 51);
    private boolean logEnabled;
    private boolean scaleEnabled = true;
    private float phaseX = 1f;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final DecimalFormat valueFormat = new DecimalFormat("#.#");

    public LineChart(Context context) { super(context); }

    public LineChart(Context context, AttributeSet attrs) { super(context, attrs); }

    public LineChart(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    public void setLogEnabled(boolean enabled) { logEnabled = enabled; }

    /** The description and legend are switches only: this stand-in draws neither. */
    public Description getDescription() { return description; }
    public Legend getLegend() { return legend; }
    public XAxis getXAxis() { return xAxis; }
    public YAxis getAxisLeft() { return axisLeft; }
    public YAxis getAxisRight() { return axisRight; }

    /** Pinch zoom is not offered by this stand-in either way. */
    public void setScaleEnabled(boolean enabled) { scaleEnabled = enabled; }

    public void setNoDataText(String text) { noDataText = text; invalidate(); }
    public void setNoDataTextColor(int color) { noDataTextColor = color; invalidate(); }

    /** Null until data is set. */
    public LineData getData() { return data; }

    public void setData(LineData data) {
        this.data = data;
        if (logEnabled && data != null) Log.i("MPAndroidChart", "data set: " + data.getEntryCount() + " entries");
        invalidate();
    }

    public void notifyDataSetChanged() {
        if (data != null) data.notifyDataChanged();
        invalidate();
    }

    /** Reveals the points from left to right over [durationMillis]. */
    public void animateX(int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(a -> {
            phaseX = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Data that holds no entries also shows the no-data text here, whereas MPAndroidChart
        // shows that text only while the data is null and otherwise draws the empty axes.
        if (data == null || data.getEntryCount() == 0) {
            paint.setStyle(Paint.Style.FILL);
            paint.setPathEffect(null);
            paint.setColor(noDataTextColor);
            paint.setTextSize(sp(12));
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        // value ranges
        float xMin = xAxis.isAxisMinCustom() ? xAxis.getAxisMinimum() : data.getXMin();
        float xMax = xAxis.isAxisMaxCustom() ? xAxis.getAxisMaximum() : data.getXMax();
        if (xMax <= xMin) xMax = xMin + 1f;
        float yMin = data.getYMin(), yMax = data.getYMax();
        if (yMax <= yMin) { yMin -= 1f; yMax += 1f; }
        float yRange = yMax - yMin;
        yMin -= yRange * axisLeft.getSpaceBottom() / 100f;
        yMax += yRange * 0.1f;
        int yCount = axisLeft.getLabelCount();
        String[] yLabels = new String[yCount];
        paint.setTextSize(sp(axisLeft.getTextSize()));
        float yLabelWidth = 0;
        for (int i = 0; i < yCount; i++) {
            yLabels[i] = format(axisLeft, yMin + (yMax - yMin) * i / (yCount - 1));
            yLabelWidth = Math.max(yLabelWidth, paint.measureText(yLabels[i]));
        }
        // content rectangle
        float gap = dp(6);
        float left = getPaddingLeft() + (axisLeft.isEnabled() ? yLabelWidth + gap : 0) + gap;
        float right = getWidth() - getPaddingRight() - gap * 2;
        float top = getPaddingTop() + gap * 2;
        float bottom = getHeight() - getPaddingBottom() - (xAxis.isEnabled() ? sp(xAxis.getTextSize()) + gap * 2 : gap);
        if (right <= left || bottom <= top) return;

        // x grid and labels
        float step = xAxis.getGranularity() > 0 ? xAxis.getGranularity() : 1f;
        float wanted = (xMax - xMin) / (xAxis.getLabelCount() - 1);
        step = (float) Math.ceil(wanted / step) * step;
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(sp(xAxis.getTextSize()));
        for (float x = xMin; x <= xMax + step / 1000f; x += step) {
            float px = left + (x - xMin) / (xMax - xMin) * (right - left);
            if (xAxis.isEnabled() && xAxis.isDrawGridLinesEnabled()) drawGrid(canvas, xAxis, px, bottom, px, top);
            if (xAxis.isEnabled()) {
                textStyle(xAxis);
                canvas.drawText(format(xAxis, x), px, bottom + gap + sp(xAxis.getTextSize()), paint);
            }
        }
        // y grid and labels
        paint.setTextAlign(Paint.Align.RIGHT);
        for (int i = 0; i < yCount; i++) {
            float py = bottom - (bottom - top) * i / (yCount - 1);
            if (axisLeft.isEnabled() && axisLeft.isDrawGridLinesEnabled()) drawGrid(canvas, axisLeft, left, py, right, py);
            if (axisLeft.isEnabled()) {
                textStyle(axisLeft);
                canvas.drawText(yLabels[i], left - gap, py + sp(axisLeft.getTextSize()) / 3f, paint);
            }
        }
        // axis lines
        if (xAxis.isEnabled()) axisLine(canvas, xAxis, left, bottom, right, bottom);
        if (axisLeft.isEnabled()) axisLine(canvas, axisLeft, left, bottom, left, top);
        // Here an enabled right axis gets only its line, whereas in MPAndroidChart an enabled
        // right axis also draws its own labels and grid lines.
        if (axisRight.isEnabled()) axisLine(canvas, axisRight, right, bottom, right, top);

        // the lines, revealed up to phaseX
        for (int s = 0; s < data.getDataSetCount(); s++) {
            ILineDataSet set = data.getDataSetByIndex(s);
            List<Entry> values = set.getValues();
            int shown = (int) Math.ceil(values.size() * phaseX);
            float[] xs = new float[shown], ys = new float[shown];
            Path path = new Path();
            for (int i = 0; i < shown; i++) {
                Entry e = values.get(i);
                xs[i] = left + (e.getX() - xMin) / (xMax - xMin) * (right - left);
                ys[i] = bottom - (e.getY() - yMin) / (yMax - yMin) * (bottom - top);
                if (i == 0) path.moveTo(xs[i], ys[i]); else path.lineTo(xs[i], ys[i]);
            }
            paint.setPathEffect(null);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(set.getColor());
            paint.setStrokeWidth(dp(set.getLineWidth()));
            canvas.drawPath(path, paint);
            paint.setStyle(Paint.Style.FILL);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(sp(9));
            float radius = dp(set.getCircleRadius());
            for (int i = 0; i < shown; i++) {
                paint.setColor(set.getCircleColor());
                canvas.drawCircle(xs[i], ys[i], radius, paint);
                if (set.isDrawCircleHoleEnabled()) {
                    paint.setColor(Color.WHITE);
                    canvas.drawCircle(xs[i], ys[i], radius / 2f, paint);
                }
                paint.setColor(set.getValueTextColor());
                canvas.drawText(valueFormat.format(values.get(i).getY()), xs[i], ys[i] - radius - dp(3), paint);
            }
        }
    }

    private String format(AxisBase axis, float value) {
        return axis.getValueFormatter() != null ? axis.getValueFormatter().getFormattedValue(value) : valueFormat.format(value);
    }

    private void textStyle(AxisBase axis) {
        paint.setPathEffect(null);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(axis.getTextColor());
        paint.setTextSize(sp(axis.getTextSize()));
    }

    private void drawGrid(Canvas canvas, AxisBase axis, float x1, float y1, float x2, float y2) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(axis.getGridColor());
        paint.setStrokeWidth(dp(axis.getGridLineWidth()));
        paint.setPathEffect(axis.getGridDashPathEffect());
        Path line = new Path();
        line.moveTo(x1, y1);
        line.lineTo(x2, y2);
        canvas.drawPath(line, paint);
    }

    private void axisLine(Canvas canvas, AxisBase axis, float x1, float y1, float x2, float y2) {
        paint.setPathEffect(null);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(axis.getAxisLineColor());
        paint.setStrokeWidth(dp(axis.getAxisLineWidth()));
        canvas.drawLine(x1, y1, x2, y2, paint);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private float sp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
    }
}
