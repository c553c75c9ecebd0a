/*
 * Shows one sensor's current readings and charts its temperature and humidity history, reading the
 * device's MAC, name, values and unit from the launching intent. Tapping sync clears the chart and
 * asks SensorConnectionManager for history, which arrives in packets that appendData adds to the
 * shared entry and label lists; the day, week and month buttons filter the stored records and
 * rebuild those same lists through redrawChart. The chart, its marker view and the x-axis
 * formatter all read these lists, so they must change together. A connection-state listener,
 * registered in onResume and removed in onPause, closes the screen on state changes.
 */
package com.valnora.sensor.client.view.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.gyf.barlibrary.ImmersionBar;
import com.valnora.sensor.client.R;
import com.valnora.sensor.client.db.SensorDbUtil;
import com.valnora.sensor.client.db.bean.SensorInfo;
import com.valnora.sensor.client.listener.DebouncedClickListener;
import com.valnora.sensor.client.util.DateUtil;
import com.valnora.sensor.client.view.widget.TemperatureMarkerView;
import com.valnora.sensorKit.bean.HtHistoryData;
import com.valnora.sensorKit.enums.ConnectionState;
import com.valnora.sensorKit.listener.ConnectionStateListener;
import com.valnora.sensorKit.listener.HtHistoryListener;
import com.valnora.sensorKit.manager.SensorConnectionManager;
import com.valnora.sensorKit.util.LogUtil;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DeviceDetailActivity extends AppCompatActivity implements
        View.OnClickListener, OnChartValueSelectedListener {
    private final String TAG = DeviceDetailActivity.class.getSimpleName();

    private TemperatureMarkerView markerView;
    //传递的name
    private String deviceName;
    private SensorConnectionManager deviceManager;
    /**
     * Every history record received since the last sync, in arrival order; the range filters read
     * from it and never change it.
     */
    private List<HtHistoryData> records;
    private XAxis xAxis;
    private LineChart chart;
    private LocalBroadcastManager broadcastManager;
    private TextView syncButton;
    private String macAddress;
    private Handler handler;

    /**
     * Chart points for temperature and humidity; index i in each list and in chartLabels belongs
     * to the same record, and that index is also the point's x value.
     */
    private ArrayList<Entry> tempEntries;
    private ArrayList<Entry> humidityEntries;
    private ArrayList<String> chartLabels = new ArrayList<>();
    private LineDataSet tempDataSet;
    private LineDataSet humidityDataSet;
    private SimpleDateFormat detailDateFormat;
    private SimpleDateFormat timeFormat;
    private SimpleDateFormat dayMonthFormat;
    private SensorInfo sensorInfo;
    /**
     * One Date reused to format each timestamp instead of allocating one per record.
     */
    private Date date = new Date();
    private TextView dayButton;
    private TextView weekButton;
    private TextView monthButton;
    /**
     * Selected range: -1 none, 1 day, 2 week, 3 month; used to skip reselecting the range already
     * shown.
     */
    private int currentRange = -1;
    private List<HtHistoryData> filteredRecords = new ArrayList<>();
    private DecimalFormat df = new DecimalFormat("######0.00");
    /**
     * Set from the intent's unit in loadIntentExtras; it fixes the marker unit and left axis range
     * when the chart is built, and chooses whether points are converted to Fahrenheit.
     */
    private boolean useCelsius = true;

    /**
     * Adds one packet of synced records to the chart. New points get x values continuing after the
     * existing ones, so with 10 points already shown a 5-record packet fills x 10 through 14.
     */
    private void appendData(int packetIndex, int packetLength, List<HtHistoryData> records) {
        this.records.addAll(records);
        int len = tempEntries.size();
        if (useCelsius) {
            for (int i = 0; i < records.size(); i++) {
                HtHistoryData record = records.get(i);
                float newTemp = record.getTemperature();
                float newHumi = record.getHumidity();
                tempEntries.add(new Entry(len + i, newTemp));
                humidityEntries.add(new Entry(len + i, newHumi));

                date.setTime(record.getTime());
                String timeStr = detailDateFormat.format(date);
                LogUtil.log(TAG, "setData " + timeStr + " " + record.toString());

                chartLabels.add(timeStr);
            }
        } else {
            for (int i = 0; i < records.size(); i++) {
                HtHistoryData record = records.get(i);
                // Celsius to Fahrenheit; for example 25 °C becomes 25 × 1.8 + 32 = 77 °F. Humidity
                // is never converted.
                float newTemp = record.getTemperature() * 1.8f + 32;
                float newHumi = record.getHumidity();
                tempEntries.add(new Entry(len + i, newTemp));
                humidityEntries.add(new Entry(len + i, newHumi));

                date.setTime(record.getTime());
                String timeStr = detailDateFormat.format(date);
                LogUtil.log(TAG, "setData " + timeStr + " " + record.toString());

                chartLabels.add(timeStr);
            }
        }

        // The marker is handed the same lists as the chart so both work from the same points.
        markerView.setChartData(chartLabels, tempEntries, humidityEntries);

        // display chart data
        LineData data = chart.getData();
        // Fetches the two data sets created in initDataSets by their order, temperature first and
        // humidity second.
        tempDataSet = (LineDataSet) data.getDataSetByIndex(0);
        humidityDataSet = (LineDataSet) data.getDataSetByIndex(1);

        tempDataSet.setValues(tempEntries);
        humidityDataSet.setValues(humidityEntries);

        // The marker is reattached only once the packet index equals the packet count the listener
        // reported; the sync handler detaches it before the transfer starts.
        if (packetIndex == packetLength) {
            // we can use marker view
            chart.setMarker(markerView);
        }

        // The data object and then the chart are notified so the new points and axis bounds are
        // recomputed before the redraw.
        data.notifyDataChanged();
        chart.notifyDataSetChanged();
        chart.invalidate();
    }

    /**
     * Rebuilds the chart from filteredRecords, formatting x labels with the pattern passed in:
     * time only for the day view, month/day and time for week and month.
     */
    private void redrawChart(SimpleDateFormat dateFormat) {
        // no we cannot use marker view anymore
        chart.setMarker(null);

        tempEntries.clear();
        humidityEntries.clear();
        chartLabels.clear();

        // Always 0 here because the lists were just cleared, so filtered points are numbered from
        // x 0.
        int len = tempEntries.size();

        if (useCelsius) {
            for (int i = 0; i < filteredRecords.size(); i++) {
                HtHistoryData record = filteredRecords.get(i);
                float newTemp = record.getTemperature();
                float newHumi = record.getHumidity();
                tempEntries.add(new Entry(len + i, newTemp));
                humidityEntries.add(new Entry(len + i, newHumi));

                date.setTime(record.getTime());
                String timeStr = dateFormat.format(date);
                LogUtil.log(TAG, "setData " + timeStr + " " + record.toString());

                chartLabels.add(timeStr);
            }
        } else {
            for (int i = 0; i < filteredRecords.size(); i++) {
                HtHistoryData record = filteredRecords.get(i);
                float newTemp = record.getTemperature() * 1.8f + 32;
                float newHumi = record.getHumidity();
                tempEntries.add(new Entry(len + i, newTemp));
                humidityEntries.add(new Entry(len + i, newHumi));

                date.setTime(record.getTime());
                String timeStr = dateFormat.format(date);
                LogUtil.log(TAG, "setData " + timeStr + " " + record.toString());

                chartLabels.add(timeStr);
            }
        }

        markerView.setChartData(chartLabels, tempEntries, humidityEntries);

        // display chart data
        LineData data = chart.getData();
        tempDataSet = (LineDataSet) data.getDataSetByIndex(0);
        humidityDataSet = (LineDataSet) data.getDataSetByIndex(1);

        tempDataSet.setValues(tempEntries);
        humidityDataSet.setValues(humidityEntries);

        // we can use marker view
        chart.setMarker(markerView);

        data.notifyDataChanged();
        chart.notifyDataSetChanged();
        chart.invalidate();
    }

    /**
     * Highlights the matching button and sets its text white while the others go black; -1 clears
     * all three, as sync does. The x-axis shows 3 forced labels for any chosen range and 2 when
     * none is, and the value is saved as currentRange.
     */
    private void selectRange(int range) {
        dayButton.setSelected(range == 1);
        weekButton.setSelected(range == 2);
        monthButton.setSelected(range == 3);

        dayButton.setTextColor(ContextCompat.c(this, (range == 1) ? R.color.white : R.color.black));
        weekButton.setTextColor(ContextCompat.c(this, (range == 2) ? R.color.white : R.color.black));
        monthButton.setTextColor(ContextCompat.c(this, (range == 3) ? R.color.white : R.color.black));
        xAxis.setLabelCount(range >= 1 ? 3 : 2, true);

        currentRange = range;
    }

    /**
     * Reads the device identity and latest readings from the intent and wires the buttons; it sets
     * useCelsius, so onCreate must call it before the chart and axes are built.
     */
    private void loadIntentExtras() {
        Intent intent = getIntent();
        //mac
        macAddress = intent.getStringExtra("address");
        //得到名字
        deviceName = intent.getStringExtra("name");

        // Readings default to 0 when the extra is missing.
        final float temp = intent.getFloatExtra("temperature", 0);
        final float humidity = intent.getFloatExtra("humidity", 0);

        //得到测量单位
        temperatureUnit = intent.getIntExtra("temperatureUnit", 0);

        TextView tempView = (TextView) findViewById(R.id.tv_device_detail_temp_value);
        // May be null when the MAC has no single stored row.
        sensorInfo = SensorDbUtil.querySensorInfo(macAddress);
        // Unit 1 means Fahrenheit and any other value Celsius; values show with two decimals
        // through df, so 21.5 °C displays as 21.50, or as 70.70 in Fahrenheit.
        if (temperatureUnit == 1){
            useCelsius = false;
            tempView.setText(String.valueOf(df.format(temp * 1.8f + 32)+getString(R.string.unit_f)));
        }else {
            useCelsius = true;
            tempView.setText(String.valueOf(df.format(temp)+getString(R.string.unit_c)));
        }
        TextView humView = (TextView) findViewById(R.id.tv_device_detail_humidity_value);
        humView.setText(String.valueOf(df.format(humidity)+"%"));

        dayButton = (TextView) findViewById(R.id.tv_device_detail_day);
        weekButton = (TextView) findViewById(R.id.tv_device_detail_week);
        monthButton = (TextView) findViewById(R.id.tv_device_detail_month);

        // Every clickable view routes to this activity's onClick, wrapped in
        // DebouncedClickListener.
        dayButton.setOnClickListener(new DebouncedClickListener(this));
        weekButton.setOnClickListener(new DebouncedClickListener(this));
        monthButton.setOnClickListener(new DebouncedClickListener(this));

        ((TextView) findViewById(R.id.tv_title)).setText(deviceName);
        syncButton = (TextView) findViewById(R.id.tv_sync_data);
        syncButton.setOnClickListener(new DebouncedClickListener(this));
        ImageView settingImageView = (ImageView) findViewById(R.id.iv_device_setting);
        settingImageView.setOnClickListener(new DebouncedClickListener(this));
    }

    private int temperatureUnit;

    /**
     * Configures the line chart for horizontal drag and zoom only, creates the marker with the
     * unit label chosen by useCelsius, and attaches the empty data sets; it needs initDateFormats
     * to have created the entry lists first.
     */
    private void initChart() {
        chart = (LineChart) findViewById(R.id.linechart);
        chart.setBackgroundColor(Color.WHITE);
        chart.getDescription().setEnabled(false);

        chart.setTouchEnabled(true);
        chart.setOnChartValueSelectedListener(this);
        chart.setDrawGridBackground(false);
        chart.setNoDataText(this.getString(R.string.now_not_any_data_linechart));
        //启用/禁用拖动图表时的触摸手势
        chart.setDragEnabled(true);
        // Vertical scaling is off so the fixed axis ranges set in initAxes stay in place.
        chart.setScaleYEnabled(false);
        //启用X轴缩放
        chart.setScaleXEnabled(true);
        //如果设置为true，则图表将在x轴和y轴上保持相同的比例。
        chart.setPinchZoom(true);


        markerView = useCelsius ? new TemperatureMarkerView(this, R.layout.custom_marker_view, this.getString(R.string.unit_c))
                : new TemperatureMarkerView(this, R.layout.custom_marker_view, this.getString(R.string.unit_f));
        markerView.setChartView(chart);
        chart.setMarker(markerView);

        // create an empty plot
        initDataSets();
    }

    /**
     * Besides the three label formats, creates the entry lists that initDataSets wraps, which is
     * why it runs before initChart.
     */
    private void initDateFormats() {
        tempEntries = new ArrayList<>();
        humidityEntries = new ArrayList<>();

        // These use the default locale and time zone; detailDateFormat labels synced data, the
        // other two label filtered views.
        detailDateFormat = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss");
        timeFormat = new SimpleDateFormat("HH:mm:ss");
        dayMonthFormat = new SimpleDateFormat("MM/dd HH:mm:ss");
    }

    /**
     * 初始化DataSet
     */
    private void initDataSets() {
        // Temperature is data set 0 on the left axis and humidity is data set 1 on the right;
        // appendData and redrawChart fetch them by these indexes.
        tempDataSet = new LineDataSet(tempEntries, this.getString(R.string.temperature));
        //设置y轴坐标系 (AxisDependency.LEFT or AxisDependency.RIGHT)
        tempDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);

        tempDataSet.setColor(Color.parseColor("#ff8c33"));
        tempDataSet.setCircleColor(Color.WHITE);
        //线的粗度
        tempDataSet.setLineWidth(2f);
        //圆点的半径
        tempDataSet.setCircleRadius(3f);
        //填充区域直线透明度
        tempDataSet.setFillAlpha(65);
        tempDataSet.setDrawValues(false);
        tempDataSet.setFillColor(ColorTemplate.getHoloBlue());
        //设置曲线是否带上圆点
        tempDataSet.setDrawCircles(false);
        //圆点是否空心
        tempDataSet.setDrawCircleHole(false);

        humidityDataSet = new LineDataSet(humidityEntries, this.getString(R.string.humidity));
        //设置y轴坐标系 (AxisDependency.LEFT or AxisDependency.RIGHT)
        humidityDataSet.setAxisDependency(YAxis.AxisDependency.RIGHT);

        humidityDataSet.setColor(Color.parseColor("#00bcd4"));
        humidityDataSet.setCircleColor(Color.WHITE);
        //线的粗度
        humidityDataSet.setLineWidth(2f);
        //是否填充线和圆点之间的颜色
        humidityDataSet.setDrawFilled(false);
        //设置是否绘制Values
        humidityDataSet.setDrawValues(false);
        //设置曲线是否带上圆点
        humidityDataSet.setDrawCircles(false);
        //圆点的半径
        humidityDataSet.setCircleRadius(3f);
        //填充区域直线透明度
        humidityDataSet.setFillAlpha(65);
        humidityDataSet.setFillColor(Color.RED);
        //圆点是否空心
        humidityDataSet.setDrawCircleHole(false);

        // create a data object with the datasets
        LineData data = new LineData(tempDataSet, humidityDataSet);
        data.setValueTextColor(Color.WHITE);
        data.setValueTextSize(9f);
        // set data
        chart.setData(data);
    }

    /**
     * Must run after initChart has assigned chart; selectRange later changes the x-axis label
     * count set here.
     */
    private void initAxes() {
        xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setAvoidFirstLastClipping(true);
        xAxis.setEnabled(true);
        xAxis.setTextColor(Color.parseColor("#333333"));
        xAxis.setDrawGridLines(false);
        //固定显示2个坐标标签
        xAxis.setLabelCount(2, true);
        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // x values are record indexes, so a value of 3.6 truncates to 3 and shows
                // chartLabels[3]; negative values or indexes past the list end give an empty
                // label.
                int index = (int) value;
                if (chartLabels.size() > index && value >= 0) {
                    return chartLabels.get(index);
                } else {
                    return "";
                }
            }
        });

        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setTextColor(ColorTemplate.getHoloBlue());
        // The temperature axis spans -40 to 100 in Celsius; 212 is the Fahrenheit counterpart of
        // 100 °C, while the minimum stays -40, which is the same in both scales.
        if (useCelsius) {
            leftAxis.setAxisMaximum(100f);
        } else {
            leftAxis.setAxisMaximum(212f);
        }
        leftAxis.setAxisMinimum(-40f);
        leftAxis.setDrawGridLines(true);
        leftAxis.setGranularityEnabled(true);
        leftAxis.setTextColor(Color.parseColor("#333333"));

        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setTextColor(Color.RED);
        rightAxis.setAxisMaximum(100);
        rightAxis.setAxisMinimum(0);
        rightAxis.setDrawGridLines(false);
        rightAxis.setDrawZeroLine(false);
        rightAxis.setGranularityEnabled(false);
        rightAxis.setTextColor(Color.parseColor("#333333"));
        // The humidity axis runs 0 to 100 and is drawn inverted, so higher humidity plots lower on
        // the chart.
        rightAxis.setInverted(true);
    }

    @Override
    public void onBackPressed() {
        Log.e("tetetete", "detail onBackPressed");
        // Disconnects only when a MAC was supplied, then lets the default back handling close the
        // screen.
        if (!TextUtils.isEmpty(this.macAddress)) {
            this.deviceManager.disconnect(this.macAddress);
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.tv_sync_data:
                // Sync empties the records, points and labels and refreshes the chart before
                // requesting history, so each sync starts from an empty chart.
                final LineData data = chart.getData();
                records.clear();
                tempEntries.clear();
                humidityEntries.clear();
                chartLabels.clear();
                data.notifyDataChanged();
                chart.notifyDataSetChanged();
                chart.invalidate();

                // Clears the range selection so a later tap on any range button is not skipped by
                // the currentRange check.
                selectRange(-1);
                chart.setMarker(null);
                // 同步当前设备的温湿度数据
                this.deviceManager.syncHistoryData(this.macAddress, new HtHistoryListener() {

                    @Override
                    public void onReceive(String macAddress, int packageIndex, int packageSize, List<HtHistoryData> records) {
                        // Called once per packet; each packet is appended, and the marker returns
                        // when packageIndex equals packageSize.
                        LogUtil.log("Device", packageIndex + " " + packageSize + " " + records.size());

                        appendData(packageIndex, packageSize, records);
                    }

                });
                break;
            case R.id.tv_device_detail_day: {
                // Re-tapping the range already shown returns early without redrawing.
                if (currentRange == 1) {
                    return;
                }
                selectRange(1);
                long dayBegin = DateUtil.getTodayStart();
                filteredRecords.clear();
                for (HtHistoryData aRecord : records) {
                    // Keeps records strictly after today's start from DateUtil; kept records stay
                    // in arrival order.
                    if (aRecord.getTime() > dayBegin) {
                        filteredRecords.add(aRecord);
                    }
                }
                redrawChart(timeFormat);
                break;
            }
            case R.id.tv_device_detail_week: {
                if (currentRange == 2) {
                    return;
                }
                selectRange(2);
                long weekBegin = DateUtil.getWeekStart();
                filteredRecords.clear();
                for (HtHistoryData aRecord : records) {
                    if (aRecord.getTime() > weekBegin) {
                        filteredRecords.add(aRecord);
                    }
                }
                redrawChart(dayMonthFormat);
                break;
            }
            case R.id.tv_device_detail_month: {
                if (currentRange == 3) {
                    return;
                }
                selectRange(3);
                long monthBegin = DateUtil.getMonthStart();
                filteredRecords.clear();
                for (HtHistoryData aRecord : records) {
                    if (aRecord.getTime() > monthBegin) {
                        filteredRecords.add(aRecord);
                    }
                }
                redrawChart(dayMonthFormat);
                break;
            }
            case R.id.iv_device_setting:
                // Passes the same address, name and unit on to the settings screen.
                Intent intent = new Intent(DeviceDetailActivity.this, DeviceSettingActivity.class);
                intent.putExtra("address", macAddress);
                intent.putExtra("name", deviceName);
                intent.putExtra("temperatureUnit", temperatureUnit);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the records list exists before any sync, loadIntentExtras sets
        // useCelsius, initDateFormats creates the entry lists, initChart builds the chart and data
        // sets from them, and initAxes configures the chart just built.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_detail);
        // Created on the main thread so connection callbacks can be posted back to it.
        handler = new Handler();
        //初始化
        this.deviceManager = SensorConnectionManager.getInstance(this);

        // 状态栏设置
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        ImmersionBar.with(this).titleBar(R.id.toolbar).init();

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.a(true);//显示返回键
            actionBar.b(false);//不显示返回键前面的内容
            // The toolbar's back arrow disconnects the device before finishing, like the back key
            // does.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //取消连接
                    DeviceDetailActivity.this.deviceManager.disconnect(macAddress);
                    finish();
                }
            });
        }

        records = new ArrayList<>();

        loadIntentExtras();

        //初始化时间格式化模式
        initDateFormats();

        initChart();
        initAxes();

        chart.animateX(1500);

        Legend l = chart.getLegend();
        l.setForm(Legend.LegendForm.LINE);

        this.broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onNothingSelected() {
        Log.i("Nothing selected", "Nothing selected.");
    }

    @Override
    public void onValueSelected(Entry e, Highlight h) {
        Log.i("Entry selected", e.toString());
        Log.i("LOW HIGH", "low: " + chart.getLowestVisibleX() + ", high: " + chart.getHighestVisibleX());
        Log.i("MIN MAX", "xMin: " + chart.getXChartMin() + ", xMax: " + chart.getXChartMax() + ", yMin: " + chart.getYChartMin() + ", yMax: " + chart.getYChartMax());
    }

    @Override
    protected void onPause() {
        // Drops the connection listener while paused; onResume installs a new one.
        this.deviceManager.setConnectionStateListener(null);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Removes any posted runnables so no pending state handling runs after destroy.
        this.handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //监听连接状态
        this.deviceManager.setConnectionStateListener(new ConnectionStateListener() {
            @Override
            public void onStateChanged(String macAddress, final ConnectionState connectionState) {

                // Handling is posted to the main-thread handler rather than run inside the
                // callback.
                DeviceDetailActivity.this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Any state other than the password-writing one finishes the screen.
                        if (connectionState != ConnectionState.DeviceLinkStatus_Write_Password) {
                            DeviceDetailActivity.this.finish();
                        }

                        // On connect failure or disconnect, a local broadcast carrying
                        // "disconnect" is also sent before finishing, so receivers registered for
                        // that action learn of it.
                        if (connectionState == ConnectionState.DeviceLinkStatus_ConnectFailed || connectionState == ConnectionState.DeviceLinkStatus_Disconnect) {
                            Intent intent = new Intent("com.valnora.sensor.conn.state");
                            intent.putExtra("conn_state", "disconnect");
                            Log.e("tetetete", "Detail sendBroadcast");
                            DeviceDetailActivity.this.broadcastManager.a(intent);

                            DeviceDetailActivity.this.finish();
                        }
                    }
                });
            }
        });
    }

}
