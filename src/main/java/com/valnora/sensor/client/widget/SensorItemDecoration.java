/*
 * Draws a drawable divider after each RecyclerView item: below it in a vertical list, to its right
 * otherwise. getItemOffsets reserves the divider's intrinsic height or width after each item, and
 * onDraw paints the divider into that gap. Both read the same orientation value passed to the
 * constructor, so the gap and the drawing stay aligned.
 */
package com.valnora.sensor.client.widget;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class SensorItemDecoration extends RecyclerView.ItemDecoration {
    private Drawable divider;
    private int orientation;

    public SensorItemDecoration(Drawable divider, int orientation) {
        this.divider = divider;
        this.orientation = orientation;
    }

    /**
     * Each divider fills the parent's height inside its padding and starts just past the child's
     * right margin; for example, right 300, margin 4 and a 2 px divider paint from x 304 to 306.
     */
    public void drawHorizontal(Canvas c, RecyclerView parent) {
        int top = parent.getPaddingTop();
        int bottom = parent.getHeight() - parent.getPaddingBottom();

        int childCount = parent.getChildCount();//得到所有的itemView
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            int left = child.getRight() + params.rightMargin;
            int right = left + divider.getIntrinsicWidth();

            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    public void drawVertical(Canvas c, RecyclerView parent) {
        // Dividers span the parent's width inside its horizontal padding.
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();//得到所有的itemView
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            //top为分割线的顶点y坐标 buttom是底部y坐标
            int top = child.getBottom() + params.bottomMargin;
            //下划线的高度为分割线高度
            int bottom = top + divider.getIntrinsicHeight();
            // A child with bottom 200, bottomMargin 8 and a 2 px divider paints from y 208 to 210.
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    /**
     * Every item, including the last, gets the offset. Any orientation other than VERTICAL is
     * treated as horizontal.
     */
    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            //无须半距
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        }
    }

    /**
     * ItemDecoration.onDraw runs before the items are drawn, so the dividers sit beneath them.
     */
    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            drawVertical(c, parent);//绘制竖直分割线
        } else {
            drawHorizontal(c, parent);
        }
    }
}
