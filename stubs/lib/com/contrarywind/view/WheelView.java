// Stand-in for Android-PickerView's WheelView (com.contrarywind), not the library itself.
package com.contrarywind.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import com.contrarywind.adapter.WheelAdapter;
import com.contrarywind.listener.OnItemSelectedListener;

/**
 * A vertical wheel: the adapter's items drawn as text, the current one in the middle between two
 * divider lines. Dragging moves it item by item; when the finger lifts it stops on the nearest item
 * and, if that changed, tells the listener. Cyclic wheels wrap from the last item to the first.
 */
public class WheelView extends View {
    public enum DividerType {
        /** Divider lines across the whole width. */
        FILL,
        /** Divider lines as wide as the middle text. */
        WRAP
    }

    private WheelAdapter<?> adapter;
    private int currentItem;
    private boolean cyclic;
    private boolean isOptions;
    private OnItemSelectedListener onItemSelectedListener;
    private String label;
    private boolean isCenterLabel = true;
    private int textXOffset;
    private int gravity = Gravity.CENTER;
    private int itemsVisibleCount = 7;
    private float lineSpacingMultiplier = 1.6f;
    private boolean isAlphaGradient;
    private int textColorOut = 0xFFA8A8A8;
    private int textColorCenter = 0xFF2A2A2A;
    private int dividerColor = 0xFFD5D5D5;
    private DividerType dividerType = DividerType.FILL;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float lastTouchY;
    private float dragOffset;
    private int itemAtTouchDown;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextSize(18f);
    }

    public WheelAdapter<?> getAdapter() {
        return adapter;
    }

    public void setAdapter(WheelAdapter<?> adapter) {
        this.adapter = adapter;
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** Moves to position currentItem without telling the listener. */
    public void setCurrentItem(int currentItem) {
        this.currentItem = currentItem;
        dragOffset = 0f;
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    /** Kept as set; this stand-in draws option wheels and date wheels alike. */
    public void setIsOptions(boolean options) {
        this.isOptions = options;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.onItemSelectedListener = listener;
    }

    /** Text drawn after the item, e.g. a unit. */
    public void setLabel(String label) {
        this.label = label;
        invalidate();
    }

    /** true: the label follows the middle item only; false: every item. */
    public void isCenterLabel(boolean isCenterLabel) {
        this.isCenterLabel = isCenterLabel;
        invalidate();
    }

    /** Moves the text right by xOffset pixels (left when negative). */
    public void setTextXOffset(int xOffset) {
        this.textXOffset = xOffset;
        invalidate();
    }

    /** Gravity.LEFT, RIGHT or CENTER for the text. */
    public void setGravity(int gravity) {
        this.gravity = gravity;
        invalidate();
    }

    /** Size in sp. */
    public final void setTextSize(float size) {
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics()));
        requestLayout();
        invalidate();
    }

    /**
     * Uses visibleCount as given, unlike the library, which rounds an even count up to odd and
     * adds a hidden row above and below.
     */
    public void setItemsVisibleCount(int visibleCount) {
        this.itemsVisibleCount = visibleCount;
        requestLayout();
        invalidate();
    }

    /** Row height as a multiple of the text height. */
    public void setLineSpacingMultiplier(float lineSpacingMultiplier) {
        this.lineSpacingMultiplier = lineSpacingMultiplier;
        requestLayout();
        invalidate();
    }

    /** Fades the items towards the top and bottom edges. */
    public void setAlphaGradient(boolean isAlphaGradient) {
        this.isAlphaGradient = isAlphaGradient;
        invalidate();
    }

    public void setTextColorOut(int textColorOut) {
        this.textColorOut = textColorOut;
        invalidate();
    }

    public void setTextColorCenter(int textColorCenter) {
        this.textColorCenter = textColorCenter;
        invalidate();
    }

    public void setDividerColor(int dividerColor) {
        this.dividerColor = dividerColor;
        invalidate();
    }

    public void setDividerType(DividerType dividerType) {
        this.dividerType = dividerType;
        invalidate();
    }

    private float itemHeight() {
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        return Math.max(fm.descent - fm.ascent, textPaint.getTextSize()) * lineSpacingMultiplier;
    }

    private int itemCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is one flat row per visible item, unlike the library's wheel, which draws its
        // items on a curved drum and sizes itself from that drum.
        int height = (int) Math.ceil(itemHeight() * itemsVisibleCount);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    private String itemText(int index, boolean center) {
        String text = String.valueOf(adapter.getItem(index));
        if (label != null && (center || !isCenterLabel)) {
            text += label;
        }
        return text;
    }

    private float textX(String text) {
        float width = textPaint.measureText(text);
        int horizontal = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
        float x;
        if (horizontal == Gravity.LEFT || horizontal == Gravity.START) {
            x = getPaddingLeft();
        } else if (horizontal == Gravity.RIGHT || horizontal == Gravity.END) {
            x = getWidth() - getPaddingRight() - width;
        } else {
            x = (getWidth() - width) / 2f;
        }
        return x + textXOffset;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = itemCount();
        if (count == 0) {
            return;
        }
        float itemHeight = itemHeight();
        float centerY = getHeight() / 2f;
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float baselineShift = -(fm.ascent + fm.descent) / 2f;
        int half = itemsVisibleCount / 2 + 1;
        String centerText = null;
        for (int i = -half; i <= half; i++) {
            int index = currentItem + i;
            if (cyclic) {
                index = ((index % count) + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            float y = centerY + i * itemHeight + dragOffset;
            boolean center = Math.abs(y - centerY) < itemHeight / 2f;
            String text = itemText(index, center);
            if (center) {
                centerText = text;
            }
            textPaint.setColor(center ? textColorCenter : textColorOut);
            if (isAlphaGradient) {
                float distance = Math.min(1f, Math.abs(y - centerY) / centerY);
                textPaint.setAlpha((int) (255 * (1f - distance)));
            }
            canvas.drawText(text, textX(text), y + baselineShift, textPaint);
        }
        dividerPaint.setColor(dividerColor);
        float left = 0f;
        float right = getWidth();
        if (dividerType == DividerType.WRAP && centerText != null) {
            left = textX(centerText) - itemHeight / 4f;
            right = left + textPaint.measureText(centerText) + itemHeight / 2f;
        }
        canvas.drawLine(left, centerY - itemHeight / 2f, right, centerY - itemHeight / 2f, dividerPaint);
        canvas.drawLine(left, centerY + itemHeight / 2f, right, centerY + itemHeight / 2f, dividerPaint);
    }

    /** Moves by whole items (a positive offset shows earlier items); false if a plain wheel hit its end. */
    private boolean moveBy(int steps) {
        int count = itemCount();
        int target = currentItem - steps;
        if (cyclic) {
            currentItem = ((target % count) + count) % count;
            return true;
        }
        currentItem = Math.max(0, Math.min(count - 1, target));
        return currentItem == target;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (itemCount() == 0) {
            return super.onTouchEvent(event);
        }
        float itemHeight = itemHeight();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = event.getY();
                itemAtTouchDown = currentItem;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                dragOffset += event.getY() - lastTouchY;
                lastTouchY = event.getY();
                int steps = (int) (dragOffset / itemHeight);
                if (steps != 0) {
                    dragOffset -= steps * itemHeight;
                    if (!moveBy(steps)) {
                        dragOffset = 0f;
                    }
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Releasing snaps at once to the nearest item. The library's wheel also keeps
                // scrolling after a fling, animates the snap, and scrolls to an item that is
                // tapped; this stub ignores taps.
                moveBy(Math.round(dragOffset / itemHeight));
                dragOffset = 0f;
                invalidate();
                if (currentItem != itemAtTouchDown && onItemSelectedListener != null) {
                    onItemSelectedListener.onItemSelected(currentItem);
                }
                break;
            default:
                break;
        }
        return true;
    }
}
