/*
 * Draws a separator after every child of a RecyclerView, either as a strip below each item or as a
 * strip to its right, depending on the orientation given to the constructor. Each constructor
 * first delegates to the two-argument one, which checks the orientation and loads the theme's list
 * divider drawable. The other constructors then replace that drawable, change its thickness, or
 * add a solid paint. getItemOffsets reserves mDividerHeight pixels per item and onDraw paints into
 * that space, so both read the same thickness and orientation.
 */
package com.valnora.sensor.client.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView分割线
 */
public class RecycleViewDivider extends RecyclerView.ItemDecoration {

    /**
     * Single theme attribute passed to obtainStyledAttributes; its value comes back at index 0 of
     * the TypedArray.
     */
    private static final int[] ATTRS = new int[]{
            android.R.attr.listDivider
    };

    /**
     * 方向：1 垂直列表，0 水平列表
     */
    private int mOrientation;

    /**
     * 分割线drawable
     */
    private Drawable mDivider;

    /**
     * 分割线高度
     */
    private int mDividerHeight = 1;

    /**
     * 画笔
     */
    private Paint mPaint;


    public RecycleViewDivider(Context context, int orientation) {

        // Only 1 and 0 pass this check, so later code can treat anything that is not 1 as
        // orientation 0.
        if (orientation != 1 && orientation != 0) {
            throw new IllegalArgumentException("请输入正确的参数！");
        }

        mOrientation = orientation;

        //设置主题listDivider属性
        final TypedArray ta = context.obtainStyledAttributes(ATTRS);
        // Can be null when the theme defines no listDivider; both draw methods skip a null
        // drawable.
        mDivider = ta.getDrawable(0);
        // Returns the TypedArray to the system pool; it must not be read after this.
        ta.recycle();
    }

    /**
     * @param drawableId  自定义Divider的id
     */
    public RecycleViewDivider(Context context, int orientation, int drawableId) {
        this(context, orientation);
        mDivider = ContextCompat.getDrawable(context, drawableId);
        // The drawable's intrinsic height replaces the default thickness of 1 pixel as the
        // reserved space.
        mDividerHeight = mDivider.getIntrinsicHeight();
    }

    /**
     * @param dividerHeight 自定义分割线高度
     * @param color         自定义分割线颜色
     */
    public RecycleViewDivider(Context context, int orientation, int dividerHeight, int color) {
        // The theme drawable loaded by the delegated constructor stays set, so both it and the
        // colored rectangle are drawn, the rectangle on top, each dividerHeight thick.
        this(context, orientation);
        this.mDividerHeight = dividerHeight;
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(color);
        mPaint.setStyle(Paint.Style.FILL);
    }

    public RecycleViewDivider(Context context, int orientation, Drawable divider) {
        this(context, orientation);
        this.mDivider = divider;
        this.mDividerHeight = mDivider.getIntrinsicHeight();
    }

    public RecycleViewDivider(Context context, int orientation, Drawable divider, int dividerHeight) {
        this(context, orientation);
        this.mDivider = divider;
        this.mDividerHeight = dividerHeight;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                               RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Orientation 1 reserves mDividerHeight below each item. Orientation 0 reserves it on
        // the right.
        if (mOrientation == 1) {
            outRect.set(0, 0, 0, mDividerHeight);
        } else {
            outRect.set(0, 0, mDividerHeight, 0);
        }
    }


    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        // Orientation 1 draws a strip below each child. Orientation 0 draws a strip to the
        // right of each child.
        if (mOrientation == 1) {
            drawHorizontal(c, parent);
        } else {
            drawVertical(c, parent);
        }
    }

    /**
     * Paints the separators for orientation 1. Each strip spans the parent's width inside its left
     * and right padding and starts just under the child's bottom margin. Example: child bottom
     * 200, bottomMargin 8 and mDividerHeight 2 give a strip from y 208 to 210.
     */
    private void drawHorizontal(Canvas c, RecyclerView parent) {
        int left = parent.getPaddingLeft();
        int right = parent.getMeasuredWidth() - parent.getPaddingRight();
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + mDividerHeight;
            if (mDivider != null) {
                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(c);
            }
            if (mPaint != null) {
                c.drawRect(left, top, right, bottom, mPaint);
            }
        }
    }

    /**
     * Mirror of drawHorizontal for orientation 0. Each strip spans the parent's height inside its
     * top and bottom padding and starts at the child's right edge plus rightMargin, mDividerHeight
     * pixels wide.
     */
    private void drawVertical(Canvas c, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getMeasuredHeight()
                - parent.getPaddingBottom();
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int left = child.getRight() + params.rightMargin;
            final int right = left + mDividerHeight;
            if (mDivider != null) {
                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(c);
            }
            if (mPaint != null) {
                c.drawRect(left, top, right, bottom, mPaint);
            }
        }
    }
}
