/*
 * Custom view that draws a battery icon: a rounded outline, a fill proportional to power, and a
 * small terminal, laid out horizontally or vertically. setPower clamps the value and invalidates.
 * onDraw picks the colour, then runs the drawing routine for the orientation. All sizes derive
 * from the cached measured width and height, which onMeasure refreshes, and the stroke width
 * scales with the view's length.
 */
package com.valnora.sensor.client.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import app.util.DensityUtil;

import com.valnora.sensor.client.R;
import com.valnora.sensor.client.app.SensorApp;

public class BatteryView extends View {

    private int power = 100;

    private int fillColor, lowColor;
    private int orientation;
    private int viewWidth;
    private int viewHeight;
    /**
     * The 1.8 dp radius is converted through the application context when the view is created and
     * is used for every rounded rectangle.
     */
    private float cornerRadius = DensityUtil.dpToPx(SensorApp.getAppContext(), 1.8f);

    /**
     * A single Paint is reused; each draw routine sets style and stroke width before each shape.
     */
    private Paint paint = new Paint();


    /**
     * Styleable attributes: fillColor, orientation (0 horizontal), initial power, and lowColor used
     * below 20%. The initial power is not clamped here, unlike setPower.
     */
    public BatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.Battery);
        fillColor = typedArray.getColor(R.styleable.Battery_fillColor, Color.WHITE);
        lowColor = typedArray.getColor(R.styleable.Battery_lowColor, Color.WHITE);
        orientation = typedArray.getInt(R.styleable.Battery_orientation, 0);
        power = typedArray.getInt(R.styleable.Battery_power, 100);
        // These hold whatever the view reports before its first measure pass; onMeasure overwrites
        // them before drawing uses them.
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
        typedArray.recycle();
    }

    public int getPower() {
        return power;
    }

    /**
     * Out-of-range values are clamped: -5 becomes 0 and 130 becomes 100. invalidate then schedules
     * a redraw.
     */
    public void setPower(int power) {
        if (power < 0) {
            this.power = 0;
        } else if (power > 100) {
            this.power = 100;
        } else {
            this.power = power;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Power 19 draws in lowColor and 20 in fillColor.
        paint.setColor(power < 20 ? lowColor : fillColor);
        if (orientation == 0) {
            drawHorizontal(canvas);
        } else {
            drawVertical(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The size is cached here so both draw routines read it without querying the view.
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
    }

    private void drawHorizontal(Canvas canvas) {
        paint.setStyle(Paint.Style.STROKE);
        // The stroke is one twentieth of the width. The outline's right edge stops one stroke
        // short to leave room for the terminal, which fills the last stroke width across the
        // middle half of the height.
        float mStrokeWidth = viewWidth / 20f;
        final float offset = mStrokeWidth / 2;
        paint.setStrokeWidth(mStrokeWidth);
        RectF rectF = new RectF(offset, offset, viewWidth - mStrokeWidth - offset,
                viewHeight - offset);
        canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);
        paint.setStrokeWidth(0);
        paint.setStyle(Paint.Style.FILL);
        final int padding = DensityUtil.dpToPx(getContext(), 1);
        // The fill spans the inside of the outline, less the padding on both sides, in proportion to power.
        final float power_width = (viewWidth - 3 * mStrokeWidth - 2 * padding) * power / 100;
        // Width 40 gives a stroke of 2. With 2 px padding and power 50, the fill is (40 − 6 − 4) ×
        // 50 / 100 = 15 px wide, starting 4 px in.
        RectF rectF1 = new RectF(mStrokeWidth + padding, mStrokeWidth + padding, mStrokeWidth + padding + power_width,
                viewHeight - mStrokeWidth - padding);
        canvas.drawRoundRect(rectF1, cornerRadius, cornerRadius, paint);

        RectF rectF2 = new RectF(viewWidth - mStrokeWidth, viewHeight * 0.25f, viewWidth,
                viewHeight * 0.75f);
        canvas.drawRoundRect(rectF2, cornerRadius, cornerRadius, paint);
    }

    private void drawVertical(Canvas canvas) {
        paint.setStyle(Paint.Style.STROKE);
        float mStrokeWidth = viewHeight / 20f;
        final float offset = mStrokeWidth / 2;
        // mhold is the stroke rounded to whole pixels; it reserves the top strip for the terminal.
        final int mhold = (int) (0.5f + mStrokeWidth);
        paint.setStrokeWidth(mStrokeWidth);
        RectF rectF = new RectF(offset, mhold + offset, viewWidth - offset,
                viewHeight - offset);
        canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);
        paint.setStrokeWidth(0);
        // The fill grows from the bottom, so the empty share (100 − power) is measured down from
        // the top. Height 40 gives a stroke of 2 and an mhold of 2; at power 75 the gap is 36 × 25
        // / 100 = 9, so the fill starts at y 13.
        final float power_height = (viewHeight - mhold - mStrokeWidth) * (100 - power) / 100;
        RectF rectF1 = new RectF(mStrokeWidth, mhold + mStrokeWidth + power_height,
                viewWidth - mStrokeWidth, viewHeight - mStrokeWidth);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRoundRect(rectF1, cornerRadius, cornerRadius, paint);
        // The terminal spans the middle half of the width within the top strip.
        RectF rectF2 = new RectF(viewWidth / 4f, 0, viewWidth * 0.75f, mhold);
        canvas.drawRoundRect(rectF2, cornerRadius, cornerRadius, paint);
    }
}
