// Stand-in for MPAndroidChart (com.github.mikephil.charting), not the library itself.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.Utils;

import java.util.List;

/**
 * A line chart drawn plainly: each data set is a line between its points, scaled to the x axis and
 * to the y axis it depends on, with axis labels, grid lines, limit lines and a legend. A touch
 * shows the marker at the nearest value. It does not pan or zoom.
 */
public class LineChart extends View {
    private LineData data;
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final Description description = new Description();
    private MarkerView marker;
    private String noDataText = "No chart data available.";
    private boolean touchEnabled = true;
    private boolean drawGridBackground;
    // Kept as set; this stand-in neither drags nor scales.
    private boolean dragEnabled = true;
    private boolean scaleXEnabled = true;
    private boolean scaleYEnabled = true;
    private boolean pinchZoom;

    private Highlight highlight;
    private Entry highlightedEntry;
    private float phaseX = 1f;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF content = new RectF();
    private final float density;

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        density = context.getResources().getDisplayMetrics().density;
    }

    public LineData getData() {
        return data;
    }

    public void setData(LineData data) {
        this.data = data;
        highlight = null;
        highlightedEntry = null;
        notifyDataSetChanged();
        invalidate();
    }

    /** Takes the axis ranges again from the data's bounds as they stand. */
    public void notifyDataSetChanged() {
        if (data == null) {
            return;
        }
        xAxis.calculate(data.getXMin(), data.getXMax());
        float leftMin = data.getYMin(YAxis.AxisDependency.LEFT);
        float leftMax = data.getYMax(YAxis.AxisDependency.LEFT);
        float rightMin = data.getYMin(YAxis.AxisDependency.RIGHT);
        float rightMax = data.getYMax(YAxis.AxisDependency.RIGHT);
        // An axis with no data of its own follows the other side's data.
        if (leftMin == Float.MAX_VALUE) {
            leftMin = rightMin;
            leftMax = rightMax;
        }
        if (rightMin == Float.MAX_VALUE) {
            rightMin = leftMin;
            rightMax = leftMax;
        }
        // Both axis ranges run exactly from the data minimum to the data maximum here, with no
        // headroom; the library's YAxis adds 10 percent of the range above and below by default.
        axisLeft.calculate(leftMin, leftMax);
        axisRight.calculate(rightMin, rightMax);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    public Description getDescription() {
        return description;
    }

    public MarkerView getMarker() {
        return marker;
    }

    public void setMarker(MarkerView marker) {
        this.marker = marker;
    }

    public void setNoDataText(String text) {
        this.noDataText = text;
    }

    public void setTouchEnabled(boolean enabled) {
        this.touchEnabled = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        this.drawGridBackground = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        this.dragEnabled = enabled;
    }

    public void setScaleXEnabled(boolean enabled) {
        this.scaleXEnabled = enabled;
    }

    public void setScaleYEnabled(boolean enabled) {
        this.scaleYEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        this.pinchZoom = enabled;
    }

    /** Reveals the lines from left to right over durationMillis. */
    public void animateX(int durationMillis) {
        // The default interpolator of ValueAnimator eases in and out, so the reveal speeds up and
        // slows down; the library's animateX(int) runs linearly.
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(a -> {
            phaseX = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    private boolean hasEntries() {
        if (data == null) {
            return false;
        }
        for (int i = 0; i < data.getDataSetCount(); i++) {
            if (data.getDataSetByIndex(i).getEntryCount() > 0) {
                return true;
            }
        }
        return false;
    }

    private YAxis axisOf(LineDataSet set) {
        return set.getAxisDependency() == YAxis.AxisDependency.LEFT ? axisLeft : axisRight;
    }

    private float toPixelX(float x) {
        float range = xAxis.getAxisMaximum() - xAxis.getAxisMinimum();
        return content.left + (range == 0f ? 0f : (x - xAxis.getAxisMinimum()) / range) * content.width();
    }

    private float toPixelY(YAxis axis, float y) {
        float range = axis.getAxisMaximum() - axis.getAxisMinimum();
        float fraction = range == 0f ? 0f : (y - axis.getAxisMinimum()) / range;
        if (axis.isInverted()) {
            fraction = 1f - fraction;
        }
        return content.bottom - fraction * content.height();
    }

    private float[] labelValues(AxisBase axis) {
        int count = Math.max(axis.getLabelCount(), 2);
        float[] values = new float[count];
        float min = axis.getAxisMinimum();
        float step = (axis.getAxisMaximum() - min) / (count - 1);
        for (int i = 0; i < count; i++) {
            values[i] = min + step * i;
        }
        return values;
    }

    private String labelText(AxisBase axis, float value, float step) {
        if (axis.getValueFormatter() != null) {
            return axis.getValueFormatter().getFormattedValue(value);
        }
        int digits = step >= 1f || step == 0f ? 0 : (int) Math.ceil(-Math.log10(step));
        return Utils.formatNumber(value, digits, false);
    }

    private float labelWidth(YAxis axis) {
        if (!axis.isEnabled()) {
            return 0f;
        }
        textPaint.setTextSize(axis.getTextSize() * density);
        float[] values = labelValues(axis);
        float step = values[1] - values[0];
        float width = 0f;
        for (float v : values) {
            width = Math.max(width, textPaint.measureText(labelText(axis, v, step)));
        }
        return width + 6 * density;
    }

    /** The plot area: the view less room for the axis labels and the legend. */
    private void computeContent() {
        float xLabelHeight = xAxis.isEnabled() ? xAxis.getTextSize() * density + 6 * density : 0f;
        float legendHeight = legend.isEnabled() ? legend.getTextSize() * density + 8 * density : 0f;
        content.set(getPaddingLeft() + labelWidth(axisLeft), getPaddingTop() + 10 * density,
                getWidth() - getPaddingRight() - labelWidth(axisRight),
                getHeight() - getPaddingBottom() - xLabelHeight - legendHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!hasEntries()) {
            textPaint.setColor(Color.GRAY);
            textPaint.setTextSize(12 * density);
            textPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, textPaint);
            textPaint.setTextAlign(Paint.Align.LEFT);
            return;
        }
        computeContent();
        if (content.width() <= 0 || content.height() <= 0) {
            return;
        }
        if (drawGridBackground) {
            linePaint.setStyle(Paint.Style.FILL);
            linePaint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(content, linePaint);
        }
        drawGridAndLabels(canvas);
        // Limit lines are drawn before the data sets, so the lines cover them. The library draws
        // limit lines over the data unless setDrawLimitLinesBehindData(true) is set.
        drawLimitLines(canvas, axisLeft);
        drawLimitLines(canvas, axisRight);
        int saveId = canvas.save();
        canvas.clipRect(content);
        for (int i = 0; i < data.getDataSetCount(); i++) {
            drawDataSet(canvas, data.getDataSetByIndex(i));
        }
        canvas.restoreToCount(saveId);
        // The Description is never drawn by this stub. The library draws the description text in
        // the bottom-right corner while it is enabled.
        drawLegend(canvas);
        if (marker != null && highlight != null && highlightedEntry != null) {
            LineDataSet set = data.getDataSetByIndex(highlight.getDataSetIndex());
            if (set != null) {
                marker.refreshContent(highlightedEntry, highlight);
                marker.draw(canvas, toPixelX(highlightedEntry.getX()), toPixelY(axisOf(set), highlightedEntry.getY()));
            }
        }
    }

    private void drawGridAndLabels(Canvas canvas) {
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(density);
        linePaint.setPathEffect(null);
        linePaint.setColor(Color.LTGRAY);
        if (xAxis.isEnabled()) {
            float[] values = labelValues(xAxis);
            float step = values[1] - values[0];
            textPaint.setTextSize(xAxis.getTextSize() * density);
            textPaint.setColor(xAxis.getTextColor());
            for (int i = 0; i < values.length; i++) {
                float x = toPixelX(values[i]);
                if (xAxis.isDrawGridLinesEnabled()) {
                    canvas.drawLine(x, content.top, x, content.bottom, linePaint);
                }
                String text = labelText(xAxis, values[i], step);
                float textX = x - textPaint.measureText(text) / 2f;
                if (xAxis.isAvoidFirstLastClippingEnabled()) {
                    textX = Math.max(0f, Math.min(textX, getWidth() - textPaint.measureText(text)));
                }
                canvas.drawText(text, textX, content.bottom + xAxis.getTextSize() * density + 3 * density, textPaint);
            }
        }
        for (YAxis axis : new YAxis[]{axisLeft, axisRight}) {
            if (!axis.isEnabled()) {
                continue;
            }
            float[] values = labelValues(axis);
            float step = values[1] - values[0];
            textPaint.setTextSize(axis.getTextSize() * density);
            textPaint.setColor(axis.getTextColor());
            boolean left = axis == axisLeft;
            for (float value : values) {
                float y = toPixelY(axis, value);
                if (axis.isDrawGridLinesEnabled()) {
                    canvas.drawLine(content.left, y, content.right, y, linePaint);
                }
                String text = labelText(axis, value, step);
                float textX = left ? content.left - 3 * density - textPaint.measureText(text) : content.right + 3 * density;
                canvas.drawText(text, textX, y + textPaint.getTextSize() / 3f, textPaint);
            }
            if (axis.isDrawZeroLineEnabled() && axis.getAxisMinimum() <= 0f && axis.getAxisMaximum() >= 0f) {
                float y = toPixelY(axis, 0f);
                linePaint.setColor(Color.GRAY);
                canvas.drawLine(content.left, y, content.right, y, linePaint);
                linePaint.setColor(Color.LTGRAY);
            }
        }
    }

    private void drawLimitLines(Canvas canvas, YAxis axis) {
        for (LimitLine line : axis.getLimitLines()) {
            if (!line.isEnabled()) {
                continue;
            }
            float y = toPixelY(axis, line.getLimit());
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setColor(line.getLineColor());
            linePaint.setStrokeWidth(line.getLineWidth() * density);
            linePaint.setPathEffect(line.getDashPathEffect());
            Path path = new Path();
            path.moveTo(content.left, y);
            path.lineTo(content.right, y);
            canvas.drawPath(path, linePaint);
            linePaint.setPathEffect(null);
            if (line.getLabel() != null && !line.getLabel().isEmpty()) {
                textPaint.setTextSize(line.getTextSize() * density);
                textPaint.setColor(line.getTextColor());
                float textX = content.right - 4 * density - textPaint.measureText(line.getLabel());
                float textY = line.getLabelPosition() == LimitLine.LimitLabelPosition.RIGHT_TOP
                        ? y - 4 * density : y + textPaint.getTextSize() + 2 * density;
                canvas.drawText(line.getLabel(), textX, textY, textPaint);
            }
        }
    }

    private void drawDataSet(Canvas canvas, LineDataSet set) {
        List<Entry> entries = set.getValues();
        int count = (int) Math.ceil(set.getEntryCount() * phaseX);
        if (count == 0) {
            return;
        }
        YAxis axis = axisOf(set);
        Path path = new Path();
        for (int i = 0; i < count; i++) {
            Entry e = entries.get(i);
            float x = toPixelX(e.getX());
            float y = toPixelY(axis, e.getY());
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(set.getColor());
        linePaint.setStrokeWidth(set.getLineWidth() * density);
        linePaint.setPathEffect(set.getDashPathEffect());
        canvas.drawPath(path, linePaint);
        linePaint.setPathEffect(null);
        for (int i = 0; i < count; i++) {
            Entry e = entries.get(i);
            float x = toPixelX(e.getX());
            float y = toPixelY(axis, e.getY());
            if (set.isDrawCirclesEnabled()) {
                linePaint.setStyle(Paint.Style.FILL);
                linePaint.setColor(set.getCircleColor());
                canvas.drawCircle(x, y, set.getCircleRadius() * density, linePaint);
                if (set.isDrawCircleHoleEnabled()) {
                    linePaint.setColor(Color.WHITE);
                    canvas.drawCircle(x, y, set.getCircleRadius() * density / 2f, linePaint);
                }
            }
            if (set.isDrawValuesEnabled()) {
                textPaint.setTextSize(data.getValueTextSize() * density);
                textPaint.setColor(data.getValueTextColor());
                String text = Utils.formatNumber(e.getY(), 1, false);
                canvas.drawText(text, x - textPaint.measureText(text) / 2f, y - 5 * density, textPaint);
            }
        }
    }

    private void drawLegend(Canvas canvas) {
        if (!legend.isEnabled()) {
            return;
        }
        textPaint.setTextSize(legend.getTextSize() * density);
        textPaint.setColor(legend.getTextColor());
        float x = content.left;
        float y = getHeight() - getPaddingBottom() - 4 * density;
        float formSize = 8 * density;
        for (int i = 0; i < data.getDataSetCount(); i++) {
            LineDataSet set = data.getDataSetByIndex(i);
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setColor(set.getColor());
            linePaint.setStrokeWidth(3 * density);
            float formY = y - textPaint.getTextSize() / 3f;
            // Each legend entry is always a short line, whatever form the Legend is set to. The
            // library draws the form set on the Legend, which is a square by default.
            canvas.drawLine(x, formY, x + formSize, formY, linePaint);
            x += formSize + 4 * density;
            String label = set.getLabel() == null ? "" : set.getLabel();
            canvas.drawText(label, x, y, textPaint);
            x += textPaint.measureText(label) + 12 * density;
        }
    }

    /** A touch selects the value nearest in x (then in y) for the marker. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || !hasEntries()) {
            return super.onTouchEvent(event);
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        // Each down and move selects a value, and a selection is never cleared by touch. In the
        // library a tap selects a value, and tapping the selected value again clears it.
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            selectNearest(event.getX(), event.getY());
        }
        return true;
    }

    private void selectNearest(float touchX, float touchY) {
        computeContent();
        Entry best = null;
        int bestSet = -1;
        float bestDx = Float.MAX_VALUE;
        float bestDy = Float.MAX_VALUE;
        for (int i = 0; i < data.getDataSetCount(); i++) {
            LineDataSet set = data.getDataSetByIndex(i);
            YAxis axis = axisOf(set);
            for (Entry e : set.getValues()) {
                float dx = Math.abs(toPixelX(e.getX()) - touchX);
                float dy = Math.abs(toPixelY(axis, e.getY()) - touchY);
                if (dx < bestDx - 0.5f || (Math.abs(dx - bestDx) <= 0.5f && dy < bestDy)) {
                    best = e;
                    bestSet = i;
                    bestDx = dx;
                    bestDy = dy;
                }
            }
        }
        if (best == null) {
            highlight = null;
            highlightedEntry = null;
        } else if (best != highlightedEntry) {
            highlightedEntry = best;
            highlight = new Highlight(best.getX(), best.getY(), bestSet);
        }
        invalidate();
    }
}
