// Stand-in for StickyDecoration (com.gavin.com.library), not the library itself.
package com.gavin.com.library;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.gavin.com.library.listener.PowerGroupListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Draws a group header above the first item of each group (an item whose group name differs from
 * the one before it). The header of the group at the top stays pinned there until the next group's
 * first item pushes it up.
 */
public class PowerfulStickyDecoration extends RecyclerView.ItemDecoration {
    private final PowerGroupListener groupListener;
    private int groupHeight;
    private final Paint backgroundPaint = new Paint();
    private boolean cacheEnable;
    private final Map<String, View> headerCache = new HashMap<>();

    private PowerfulStickyDecoration(PowerGroupListener groupListener) {
        this.groupListener = groupListener;
    }

    /** Forgets the cached header views, so they are asked for again. */
    public void clearCache() {
        headerCache.clear();
    }

    private boolean isFirstInGroup(int position) {
        String name = groupListener.getGroupName(position);
        if (name == null) {
            return false;
        }
        return position == 0 || !name.equals(groupListener.getGroupName(position - 1));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position != RecyclerView.NO_POSITION && isFirstInGroup(position)) {
            outRect.top = groupHeight;
        }
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            String name = groupListener.getGroupName(position);
            boolean first = isFirstInGroup(position);
            if (name == null || (i != 0 && !first)) {
                continue;
            }
            int bottom = child.getTop();
            if (i == 0) {
                bottom = Math.max(groupHeight, child.getTop());
                boolean lastInGroup = position + 1 >= state.getItemCount()
                        || !name.equals(groupListener.getGroupName(position + 1));
                if (lastInGroup) {
                    bottom = Math.min(bottom, child.getBottom());
                }
            }
            drawHeader(canvas, name, position, left, bottom - groupHeight, right);
        }
    }

    private void drawHeader(Canvas canvas, String name, int position, int left, int top, int right) {
        canvas.drawRect(left, top, right, top + groupHeight, backgroundPaint);
        View header = cacheEnable ? headerCache.get(name) : null;
        if (header == null) {
            header = groupListener.getGroupView(position);
            if (header == null) {
                return;
            }
            header.measure(View.MeasureSpec.makeMeasureSpec(right - left, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(groupHeight, View.MeasureSpec.EXACTLY));
            header.layout(0, 0, right - left, groupHeight);
            if (cacheEnable) {
                headerCache.put(name, header);
            }
        }
        int saveId = canvas.save();
        canvas.translate(left, top);
        header.draw(canvas);
        canvas.restoreToCount(saveId);
    }

    public static class Builder {
        private final PowerfulStickyDecoration decoration;

        private Builder(PowerGroupListener listener) {
            decoration = new PowerfulStickyDecoration(listener);
        }

        public static Builder init(PowerGroupListener listener) {
            return new Builder(listener);
        }

        /** In pixels. */
        public Builder setGroupHeight(int groupHeight) {
            decoration.groupHeight = groupHeight;
            return this;
        }

        public Builder setGroupBackground(int background) {
            decoration.backgroundPaint.setColor(background);
            return this;
        }

        /** true: each group's header view is asked for once and kept until clearCache. */
        public Builder setCacheEnable(boolean cacheEnable) {
            decoration.cacheEnable = cacheEnable;
            return this;
        }

        public PowerfulStickyDecoration build() {
            return decoration;
        }
    }
}
