/*
 * Marker variant that adds a humidity line under the date and temperature, using a layout that
 * also holds the humidity text view. setHumidityData fills the inherited label and temperature
 * lists plus a third, parallel humidity list. refreshContent indexes all three by the entry's x
 * value.
 */
package com.valnora.sensor.client.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.Utils;
import com.valnora.sensor.ble.utils.NumberUtil;
import com.valnora.sensor.client.R;

import java.util.List;

@SuppressLint("ViewConstructor")
public class HumidityMarkerView extends BaseMarkerView {
    private List<Entry> humidityEntries;
    /**
     * This is initialised after the base constructor inflates custom_marker_view, so the humidity
     * id is found.
     */
    private final TextView humidityView = findViewById(R.id.tv_marker_humi);

    public HumidityMarkerView(Context context, String tempUnit) {
        super(context, R.layout.custom_marker_view, tempUnit);
    }

    /**
     * Deprecated in favour of setHumidityData, which also sets the humidity list.
     */
    @Deprecated
    @Override
    public void setData(List<String> label, List<Entry> entries) {
        super.setData(label, entries);
    }

    public void setHumidityData(List<String> labels, List<Entry> tempEntries, List<Entry> humiEntries) {
        setData(labels, tempEntries);
        this.humidityEntries = humiEntries;
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        if (e instanceof CandleEntry) {
            CandleEntry ce = (CandleEntry) e;

            dateView.setText(Utils.formatNumber(ce.getHigh(), 0, true));
        } else {

            int postion = (int) e.getX();
            // Same guard as the base class; humidityEntries must also be at least as long as
            // labels.
            if (postion >= labels.size()) {
                return;
            }

            dateView.setText(Utils.formatNumber(e.getY(), 0, true));
            String date = labels.get(postion);
            dateView.setText(date);

            String temp = context.getString(R.string.temperature_scan) + NumberUtil.formatValue(entries.get(postion).getY()) + unit;
            tempView.setText(temp);

            // Humidity is shown as a percentage with the shared number formatting.
            String humi = context.getString(R.string.humidity_scan) + NumberUtil.formatValue(humidityEntries.get(postion).getY()) + "%";
            humidityView.setText(humi);
        }

        super.refreshContent(e, highlight);
    }
}
