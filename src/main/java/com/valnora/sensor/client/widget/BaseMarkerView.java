/*
 * Chart marker popup that shows the label and temperature of the highlighted point and sits
 * centred above it. Callers pass parallel label and entry lists through setData. refreshContent
 * indexes both lists by the entry's x value, so x must be the position in those lists.
 */
package com.valnora.sensor.client.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Utils;
import com.valnora.sensor.ble.utils.NumberUtil;
import com.valnora.sensor.client.R;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ViewConstructor")
public class BaseMarkerView extends MarkerView {

    protected Context context;
    protected List<String> labels;
    protected List<Entry> entries;
    protected String unit;

    /**
     * Field initializers run after the MarkerView constructor has inflated the layout, so these
     * lookups find the views of whichever layout was passed in.
     */
    protected final TextView dateView = findViewById(R.id.tv_marker_date);
    protected final TextView tempView = findViewById(R.id.tv_marker_temp);


    public BaseMarkerView(Context context, String tempUnit) {
        this(context, R.layout.custom_t_marker_view, tempUnit);
    }

    /**
     * labels starts empty, so a refresh before setData returns early instead of indexing a null
     * list.
     */
    public BaseMarkerView(Context context, int lay, String tempUnit) {
        super(context, lay);
        this.context = context;
        labels = new ArrayList<>();
        unit = tempUnit;
    }

    public void setData(List<String> labels, List<Entry> entries) {
        this.labels = labels;
        this.entries = entries;
    }

    /**
     * Shifts the marker left by half its width and up by its full height. A 120×60 marker
     * therefore sits centred with its bottom edge on the point.
     */
    @Override
    public MPPointF getOffset() {
        return new MPPointF(-(getWidth() / 2), -getHeight());
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // Candle entries show only their high value, with no decimals.
        if (e instanceof CandleEntry) {
            CandleEntry ce = (CandleEntry) e;
            dateView.setText(Utils.formatNumber(ce.getHigh(), 0, true));
        } else {

            // x is truncated to an index, so 3.7 reads position 3. entries must be at least as
            // long as labels.
            int postion = (int) e.getX();

            //避免数据为空时发生崩溃
            if (postion >= labels.size()) {
                return;
            }

            //刷新显示控件数据

            dateView.setText(Utils.formatNumber(e.getY(), 0, true));
            String date = labels.get(postion);
            dateView.setText(date);

            String temp = context.getString(R.string.temperature_scan) + NumberUtil.formatValue(entries.get(postion).getY()) + unit;
            tempView.setText(temp);
        }

        // Lets the base marker re-measure and lay itself out around the new text.
        super.refreshContent(e, highlight);
    }
}
