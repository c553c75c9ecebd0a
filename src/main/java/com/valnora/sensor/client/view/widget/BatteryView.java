/*
 * Draws a battery icon whose fill tracks a power value used as a percentage. Orientation 0 draws
 * it horizontally with the cap on the right; any other value draws it vertically with the cap on
 * top. The XML constructor reads colour, orientation and power from styled attributes. setColor
 * and setPower change them later and trigger a redraw. Both drawing routines scale everything from
 * the size stored in onMeasure, and below 20 power the icon turns orange.
 */
package com.valnora.sensor.client.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.valnora.sensor.client.StyleableAttrs;
import com.valnora.sensor.client.util.DisplayUtils;

public class BatteryView extends View {

    /**
     * power starts at 100, so an unconfigured view draws a full battery.
     */
    private int color, orientation, power = 100;
    private int viewWidth, viewHeight;

    public BatteryView(Context context) {
        super(context);
    }

    public BatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, StyleableAttrs.Attrs.Battery);
        color = ta.getColor(0, Color.WHITE);
        orientation = ta.getInt(1, 0);
        power = ta.getInt(2, 100);
        // Before measurement these are zero; the real values are set in onMeasure.
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
        ta.recycle();
    }

    private void drawHorizontalBattery(Canvas canvas) {
        Paint paint = new Paint();
        // The warning colour is used only for this draw, so the configured colour returns once
        // power is 20 or more.
        int drawColor = color;
        if (power < 20) {
            drawColor = Color.parseColor("#FF8C33");
        }
        paint.setColor(drawColor);
        paint.setStyle(Paint.Style.STROKE);

        // The stroke is a twentieth of the width. A 100 px view gets a 5 px stroke, and the
        // outline's outer edge ends at x=95, leaving 5 px for the cap.
        float strokeWidth = viewWidth / 20.0f;
        float strokeHalfWidth = strokeWidth / 2;
        paint.setStrokeWidth(strokeWidth);
        RectF rectF1 = new RectF(strokeHalfWidth, strokeHalfWidth, viewWidth - strokeWidth - strokeHalfWidth, viewHeight - strokeHalfWidth);

        canvas.drawRect(rectF1, paint);
        paint.setStrokeWidth(0);

        paint.setStyle(Paint.Style.FILL);
        // If 1 dp is 2 px, then at width 100 and power 50 the fill runs from x=7 to 7 + (100 - 15
        // - 4) * 0.5 = 47.5.
        int padding = DisplayUtils.dp2px(getContext(), 1);
        // The fill spans the inside of the outline, less the padding on both sides, in proportion to power.
        float right = strokeWidth + padding + (viewWidth - 3 * strokeWidth - 2 * padding) * power / 100f;
        RectF rectF2 = new RectF(strokeWidth + padding, strokeWidth + padding, right, viewHeight - strokeWidth - padding);
        canvas.drawRect(rectF2, paint);

        RectF rectF3 = new RectF(viewWidth - strokeWidth, viewHeight * 0.25f, viewWidth, viewHeight * 0.75f);
        paint.setColor(drawColor);
        canvas.drawRect(rectF3, paint);
    }

    private void drawVerticalBattery(Canvas canvas) {
        Paint paint = new Paint();
        int drawColor = color;
        if (power < 20) {
            drawColor = Color.parseColor("#FF8C33");
        }
        paint.setColor(drawColor);
        paint.setStyle(Paint.Style.STROKE);

        // The vertical layout scales from the height instead. A height of 200 gives a 10 px stroke
        // and a 10 px cap, and the outline starts below the cap.
        float strokeWidth = viewHeight / 20f;
        float strokeHalfWidth = strokeWidth / 2;
        paint.setStrokeWidth(strokeWidth);
        // height of the battery cap, rounded to whole pixels
        int headHeight = (int) (0.5f + strokeWidth);
        RectF rectF1 = new RectF(strokeHalfWidth, headHeight + strokeHalfWidth, viewWidth - strokeHalfWidth, viewHeight - strokeHalfWidth);

        canvas.drawRect(rectF1, paint);
        paint.setStrokeWidth(0);

        // The unfilled part is measured down from the inner top, so the fill grows upward as power
        // rises. At power 100 this is 0.
        float emptyHeight = (viewHeight - headHeight - strokeWidth) * (100 - power) / 100.0f;
        RectF rectF2 = new RectF(strokeWidth, headHeight + strokeWidth + emptyHeight, viewWidth - strokeWidth, viewHeight - strokeWidth);

        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(rectF2, paint);
        // The cap spans the middle half of the width above the outline.
        RectF rectF3 = new RectF(viewWidth / 4.0f, 0, viewWidth * 0.75f, headHeight);
        canvas.drawRect(rectF3, paint);
    }

    public int getPower() {
        return power;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (orientation == 0) {
            drawHorizontalBattery(canvas);
        } else {
            drawVerticalBattery(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    public void setPower(int power) {
        this.power = power;
        // A negative value is stored as 100, so -1 draws a full battery; other values are kept as
        // given.
        if (this.power < 0) {
            this.power = 100;
        }
        invalidate();
    }
}
