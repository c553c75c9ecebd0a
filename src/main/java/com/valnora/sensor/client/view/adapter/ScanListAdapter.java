/*
 * Lists sensor devices in a RecyclerView, with a text filter over name and MAC address. allItems
 * holds every device from the latest setItems call, and visibleItems holds the filtered subset
 * that the view shows. sensorInfoMap supplies stored names and alarm thresholds, keyed by MAC
 * address. Setting items or filter text runs ScanFilter: performFiltering works on a background
 * thread, and publishResults swaps in the new visible list and refreshes on the main thread. Each
 * row shows the latest HtFrame readings, a battery level, a comfort message from the stored
 * thresholds and a signal icon chosen by RSSI.
 */
package com.valnora.sensor.client.view.adapter;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnora.sensor.client.R;
import com.valnora.sensor.client.listener.DebouncedClickListener;
import com.valnora.sensor.client.listener.ItemClickListener;
import com.valnora.sensor.client.db.bean.SensorInfo;
import com.valnora.sensor.client.view.widget.BatteryView;
import com.valnora.sensorKit.model.SensorDevice;
import com.valnora.sensorKit.frames.HtFrame;
import com.valnora.sensorKit.enums.HtFrameType;
import com.valnora.sensorKit.utils.Logger;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ScanListAdapter extends RecyclerView.Adapter<ScanListAdapter.ScanListHolder>
        implements Filterable {

    private List<SensorDevice> allItems = new ArrayList<>();
    private List<SensorDevice> visibleItems = new ArrayList<>();
    private String filterText;
    private ScanFilter filter;
    /**
     * Always two decimals, e.g. 23.4 shows as 23.40 and 5 as 5.00.
     */
    private DecimalFormat format = new DecimalFormat("######0.00");
    private ItemClickListener<SensorDevice> itemClickListener;

    /**
     * Devices without an entry here show their own name and get no comfort text.
     */
    private ArrayMap<String, SensorInfo> sensorInfoMap = new ArrayMap<>();

    /**
     * If two infos share a MAC address, the later one in the list wins.
     */
    public ScanListAdapter(List<SensorInfo> allInfos) {
        filter = new ScanFilter();
        for (SensorInfo info : allInfos) {
            sensorInfoMap.put(info.getMacAddress(), info);
        }
    }

    @Override
    public ScanListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public ScanListHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_scan_list, parent, false);
        return new ScanListHolder(view);
    }

    @Override
    public void onBindViewHolder(ScanListHolder holder, int position) {
        bindHolder(holder, position);
    }

    public void clearItems() {
        allItems.clear();
        visibleItems.clear();
        notifyDataSetChanged();
    }

    /**
     * The item is removed only from the visible list and stays in allItems, so the next setItems
     * or filter run shows it again if it is still in the data. An index past the end is ignored.
     */
    public void removeItem(int index) {
        if (index < visibleItems.size()) {
            visibleItems.remove(index);
            notifyDataSetChanged();
        }
    }

    public void setItemClickListener(ItemClickListener<SensorDevice> listener) {
        itemClickListener = listener;
    }

    public void bindHolder(final ScanListHolder holder, int position) {
        SensorDevice item = visibleItems.get(position);
        holder.bind(item, sensorInfoMap.get(item.getMacAddress()), format);
        // The click reads the holder's current adapter position, not the one it was bound at,
        // because rows can move between binding and the tap. The range check drops NO_POSITION
        // (-1) and positions past the end.
        holder.rootView.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemClickListener != null) {
                    int position = holder.getAdapterPosition();
                    if (position >= 0 && position < visibleItems.size())
                        itemClickListener.onItemClick(position, visibleItems.get(position));
                }
            }
        }));
    }

    /**
     * filterText is lowercased because matching compares it with lowercased names and addresses.
     * performFiltering reads this field, not the argument passed to filter.
     */
    public void setFilterText(String s) {
        filterText = s.toLowerCase();
        filter.filter(s);
    }

    /**
     * Only the lookup map is replaced. No notify call is made, so rows already on screen keep
     * their old names and comfort text until they are next bound.
     */
    public void updateSensorInfos(List<SensorInfo> allInfos) {
        sensorInfoMap.clear();
        if (allInfos == null)
            return;
        for (SensorInfo info : allInfos) {
            sensorInfoMap.put(info.getMacAddress(), info);
        }
    }

    /**
     * visibleItems is emptied right away and refilled only when the filter publishes, so until
     * then the adapter has zero items. A null filterText, as before any setFilterText call, lets
     * every device through.
     */
    public void setItems(List<SensorDevice> items) {
        allItems.clear();
        allItems.addAll(items);
        visibleItems.clear();
        filter.filter(filterText);
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    @Override
    public int getItemCount() {
        return visibleItems == null ? 0 : visibleItems.size();
    }

    class ScanFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            FilterResults results = new FilterResults();
            List<SensorDevice> filterItems = new ArrayList<>();
            // Colons are stripped from the MAC before comparing. E.g. filter "aabb" matches
            // AA:BB:CC:DD:EE:FF, while "aa:bb" matches only a name that contains that text.
            if (!TextUtils.isEmpty(filterText)) {
                for (SensorDevice sensor : allItems) {
                    if (sensor.getName().toLowerCase().contains(filterText) ||
                            sensor.getMacAddress().replace(":", "").toLowerCase().contains(filterText)) {
                        filterItems.add(sensor);
                        Log.e("tetete", "performFiltering temp " + filterItems.size());
                    }
                }
            } else {
                filterItems.addAll(allItems);
            }
            results.values = filterItems;
            return results;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // The list built in performFiltering becomes visibleItems itself; the earlier list
            // object is dropped.
            visibleItems = (List) filterResults.values;
            notifyDataSetChanged();
        }
    }

    public static class ScanListHolder extends RecyclerView.ViewHolder {
        TextView macText;
        TextView nameText;
        BatteryView batteryView;
        TextView comfortText;
        TextView temperatureText;
        TextView humidityText;
        ImageView signalImage;
        Context context;
        View rootView;

        public ScanListHolder(View itemView) {
            super(itemView);
            context = itemView.getContext();
            macText = (TextView) itemView.findViewById(R.id.tv_scan_device_mac);
            nameText = (TextView) itemView.findViewById(R.id.tv_scan_device_name);
            batteryView = (BatteryView) itemView.findViewById(R.id.bv_battery);
            comfortText = (TextView) itemView.findViewById(R.id.tv_scan_device_comfortable);
            temperatureText = (TextView) itemView.findViewById(R.id.tv_circle_temperature);
            humidityText = (TextView) itemView.findViewById(R.id.tv_circle_humidity);
            signalImage = (ImageView) itemView.findViewById(R.id.iv_scan_signal);
            rootView = itemView.findViewById(R.id.scan_item_root);
        }

        public void bind(SensorDevice sensor, SensorInfo info, DecimalFormat format) {
            macText.setText(sensor.getMacAddress());
            nameText.setText(info != null && !TextUtils.isEmpty(info.getName()) ? info.getName() : sensor.getName());
            // The comfort text is cleared first, so a recycled row whose device has no frame or no
            // SensorInfo shows none.
            comfortText.setText("");
            HtFrame htFrame = (HtFrame) sensor.getFrame(HtFrameType.HT_FRAME);
            if (htFrame != null) {
                float temp = htFrame.getTemperature();
                float humi = htFrame.getHumidity();
                if (htFrame.getTemperatureUnit() == 1) {   //华氏度
                    // The value is converted only for display, e.g. 25 becomes 77.00 with the F
                    // unit string.
                    float f = fahrenheit(temp);
                    String s = context.getString(R.string.temperature_scan)
                            + format.format(f)
                            + context.getString(R.string.unit_f);
                    temperatureText.setText(s);
                } else {     //默认摄氏度
                    String s = context.getString(R.string.temperature_scan)
                            + format.format(temp)
                            + context.getString(R.string.unit_c);
                    temperatureText.setText(s);
                }
                // Humidity always gets two decimals and a percent sign, e.g. 45.5 shows as 45.50%.
                String s2 = context.getString(R.string.humidity_scan)
                        + format.format(htFrame.getHumidity())
                        + "%";
                humidityText.setText(s2);
                batteryView.setPower(htFrame.getBattery());
                // Comfort is judged only when stored thresholds exist, and it compares the frame's
                // raw temperature, not the converted value.
                if (info != null) {
                    updateComfort(temp, humi, info, htFrame.getTemperatureUnit() != 1);
                }
            }
            // The RSSI ranges are: above -25 gives signal_4, above -50 signal_3, above -76.5
            // signal_2, anything lower signal_1. E.g. -60 selects signal_2.
            if (sensor.getRssi() > -25)
                signalImage.setBackground(android.support.v4.content.ContextCompat.getDrawable(context, R.drawable.signal_4));
            else if (sensor.getRssi() > -50)
                signalImage.setBackground(android.support.v4.content.ContextCompat.getDrawable(context, R.drawable.signal_3));
            else if (sensor.getRssi() > -76.5)
                signalImage.setBackground(android.support.v4.content.ContextCompat.getDrawable(context, R.drawable.signal_2));
            else
                signalImage.setBackground(android.support.v4.content.ContextCompat.getDrawable(context, R.drawable.signal_1));
        }

        private void updateComfort(float temp, float humi, SensorInfo info, boolean isCelsius) {
            float maxTemp = info.getAlarmMaxTemp();
            float minTemp = info.getAlarmMinTemp();
            int maxHumi = info.getAlarmMaxHumi();
            int minHumi = info.getAlarmMinHumi();
            Logger.log("tetetetete", info.getMacAddress() + " is:  " + maxTemp + " " + minTemp + " " + maxHumi + " " + minHumi + " " + temp);
            // -10000 in all four thresholds means none were set, and the row then shows as
            // comfortable in main_color.
            if (maxTemp == -10000 && minTemp == -10000 && maxHumi == -10000 && minHumi == -10000) {
                setComfortText(context.getText(R.string.comfortable_scan_comfortable).toString(),
                        android.support.v4.content.ContextCompat.getColor(context, R.color.main_color));
            } else {
                // A reading equal to the maximum counts as high, but one equal to the minimum
                // counts as in range. E.g. with limits 18 to 30, 30.0 is high and 18.0 is
                // comfortable.
                int tempFlag = temp >= maxTemp ? 1 : temp < minTemp ? 2 : 3;    //1为超过上限，2为低于下限，3为舒适

                int humiFlag = humi >= maxHumi ? 1 : humi < minHumi ? 2 : 3;    //1为超过上限，2为低于下限，3为舒适
                String s;
                int color;
                // Of the nine combinations, only both-in-range uses main_color. The other eight
                // use temperature_no_comfortable with a message naming which reading is out of
                // range.
                if (tempFlag == 3) {  //温度正常
                    if (humiFlag == 1) {
                        s = context.getText(R.string.comfortable_scan_humidity_high).toString();
                        color = android.support.v4.content.ContextCompat.getColor(context, R.color.temperature_no_comfortable);
                    } else if (humiFlag == 2) {
                        s = context.getText(R.string.comfortable_scan_humidity_low).toString();
                        color = android.support.v4.content.ContextCompat.getColor(context, R.color.temperature_no_comfortable);
                    } else {    //正常
                        s = context.getText(R.string.comfortable_scan_comfortable).toString();
                        color = android.support.v4.content.ContextCompat.getColor(context, R.color.main_color);
                    }
                } else if (tempFlag == 2) {    //温度低于下限
                    if (humiFlag == 1)
                        s = context.getText(R.string.comfortable_scan_t_low_h_high).toString();
                    else if (humiFlag == 2)
                        s = context.getText(R.string.comfortable_scan_h_t_low).toString();
                    else
                        s = context.getText(R.string.comfortable_scan_temperature_low).toString();
                    color = android.support.v4.content.ContextCompat.getColor(context, R.color.temperature_no_comfortable);
                } else {      //温度高于上限
                    if (humiFlag == 1)
                        s = context.getText(R.string.comfortable_scan_h_t_high).toString();
                    else if (humiFlag == 2)
                        s = context.getText(R.string.comfortable_scan_t_high_h_low).toString();
                    else
                        s = context.getText(R.string.comfortable_scan_temperature_high).toString();
                    color = android.support.v4.content.ContextCompat.getColor(context, R.color.temperature_no_comfortable);
                }
                setComfortText(s, color);
            }
        }

        /**
         * E.g. 20 gives 68, and -40 gives -40.
         */
        private float fahrenheit(float celsius) {
            return celsius * 1.8F + 32.0F;
        }

        public void setComfortText(String content, int color) {
            comfortText.setText(content);
            comfortText.setTextColor(color);
        }
    }

}
