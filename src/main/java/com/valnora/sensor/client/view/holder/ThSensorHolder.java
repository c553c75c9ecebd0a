/*
 * Binds one scanned temperature/humidity sensor to a list row: its name, MAC and signal strength,
 * plus either an exception message or the temperature, humidity, battery level and a comfort label
 * taken from its TH frame. bindDevice drives everything. It calls showAlarm only when a saved
 * SensorInfo with the same MAC address is given. showAlarm compares the readings with the saved
 * alarm thresholds and picks the label text and color, which it applies through showComfortText.
 * The DecimalFormat passed in formats every number shown, and the views are looked up once in the
 * constructor.
 */
package com.valnora.sensor.client.view.holder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import kit.sensor.core.device.ScannedSensor;
import kit.sensor.core.frame.th.ThSensorFrame;
import kit.sensor.core.util.LogUtils;

import com.valnora.sensor.client.R;
import com.valnora.sensor.client.base.SensorHolder;
import com.valnora.sensor.client.db.bean.SensorInfo;
import com.valnora.sensor.client.widget.BatteryView;
import com.valnora.sensorKit.enums.DeviceExceptionEnum;
import com.valnora.sensorKit.enums.ThFrameType;

import java.text.DecimalFormat;

/**
 * TH传感器 ViewHolder
 */
public class ThSensorHolder extends SensorHolder {
    /**
     * Supplied by the caller and used for both temperature and humidity, so its pattern sets the
     * decimals of both.
     */
    private DecimalFormat format;

    private TextView macText;
    private TextView nameText;
    private BatteryView batteryView;
    private TextView comfortText;
    private TextView temperatureText;
    private TextView humidityText;
    private TextView exceptionText;
    private ConstraintLayout exceptionLayout;
    private ConstraintLayout normalLayout;
    private ImageView signalImage;

    private Context context;

    /**
     * Views are found once here, and the context comes from the item view for the string, color
     * and drawable lookups in bindDevice.
     */
    public ThSensorHolder(@NonNull View itemView, @NonNull DecimalFormat format) {
        super(itemView);
        this.context = itemView.getContext();

        macText = itemView.findViewById(R.id.tv_scan_device_mac);
        nameText = itemView.findViewById(R.id.tv_scan_device_name);
        batteryView = itemView.findViewById(R.id.bv_battery);
        comfortText = itemView.findViewById(R.id.tv_scan_device_comfortable);
        temperatureText = itemView.findViewById(R.id.tv_circle_temperature);
        exceptionText = itemView.findViewById(R.id.tv_circle_exception);
        humidityText = itemView.findViewById(R.id.tv_circle_humidity);
        signalImage = itemView.findViewById(R.id.iv_scan_signal);
        exceptionLayout = itemView.findViewById(R.id.cl_exception);
        normalLayout = itemView.findViewById(R.id.ll_normal_use);


        this.format = format;
    }


    /**
     * Converts Celsius to Fahrenheit, e.g. 25 gives 25 × 1.8 + 32 = 77.
     */
    private float toFahrenheit(float temperature) {
        return temperature * 1.8F + 32.0F;
    }


    /**
     * 展示设备舒适度
     *
     * @param temperature 传感器温度
     * @param humidity    传感器湿度
     * @param sensorInfo  当前传感器保存的报警阈值信息
     * @param showC       是否展示摄氏度
     */
    private void showAlarm(float temperature, float humidity, @NonNull SensorInfo sensorInfo, boolean showC) {

        // A disabled alarm or a sensor flagged as reset shows the alarm-off label in the main
        // color, and no thresholds are checked.
        if (!sensorInfo.getIsOpenHtAlarm() || sensorInfo.getIsResetBefore()) {
            comfortText.setText(context.getString(R.string.close_alarm_comfortable));
            comfortText.setTextColor(ContextCompat.getColor(context, R.color.main_color));
        } else {
            float alarmMaxTemp = sensorInfo.getAlarmMaxTemp();
            float alarmMinTemp = sensorInfo.getAlarmMinTemp();
            int alarmMaxHumidity = sensorInfo.getAlarmMaxHumi();
            int alarmMinHumidity = sensorInfo.getAlarmMinHumi();
            LogUtils.debug("tetetetete", sensorInfo.getMacAddress() + " is:  " + alarmMaxTemp + " " + alarmMinTemp + " " + alarmMaxHumidity + " " + alarmMinHumidity + " " + temperature);

            // -10000 marks a threshold that has not been set
            if (!(alarmMaxTemp == -10000
                    && alarmMinTemp == -10000
                    && alarmMaxHumidity == -10000
                    && alarmMinHumidity == -10000)) {
                // Each reading is classed as 1 high, 2 low or 3 in range. The upper bound is
                // inclusive and the lower exclusive, so with max 30 and min 10 a reading of 30
                // gives 1, 10 gives 3 and 9.9 gives 2. If only some thresholds equal -10000 they
                // still take part, so a max of -10000 makes every temperature high.
                int tempState = temperature >= alarmMaxTemp ? 1 : temperature < alarmMinTemp ? 2 : 3;
                int humidityState = humidity >= alarmMaxHumidity ? 1 : humidity < alarmMinHumidity ? 2 : 3;

                int info;
                int color;
                // Only both readings in range give the comfortable text in the main color. Every
                // other combination uses the uncomfortable color with a text naming which reading
                // is high or low.
                if (tempState == 3) {
                    switch (humidityState) {
                        case 1:
                            info = R.string.comfortable_scan_humidity_high;
                            color = ContextCompat.getColor(context, R.color.temperature_no_comfortable);
                            break;
                        case 2:
                            info = R.string.comfortable_scan_humidity_low;
                            color = ContextCompat.getColor(context, R.color.temperature_no_comfortable);
                            break;
                        default:
                            info = R.string.comfortable_scan_comfortable;
                            color = ContextCompat.getColor(context, R.color.main_color);
                            break;
                    }
                } else if (tempState == 2) {
                    switch (humidityState) {
                        case 1:
                            info = R.string.comfortable_scan_t_low_h_high;
                            color = ContextCompat.getColor(context, R.color.temperature_no_comfortable);
                            break;
                        case 2:
                            info = R.string.comfortable_scan_h_t_low;
                            color = ContextCompat.getColor(context, R.color.temperature_no_comfortable);
                            break;
                        default:
                            info = R.string.comfortable_scan_temperature_low;
                            color = ContextCompat.getColor(context, R.color.temperature_no_comfortable);
                            break;
                    }
                } else {
                    // Reached for tempState 1, a temperature at or above its maximum.
                    switch (humidityState) {
                        case 1:
                            info = R.string.comfortable_scan_h_t_high;
                            color = ContextCompat.getColor(context, R.color.temperature_no_comfortable);
                            break;
                        case 2:
                            info = R.string.comfortable_scan_t_high_h_low;
                            color = ContextCompat.getColor(context, R.color.temperature_no_comfortable);
                            break;
                        default:
                            info = R.string.comfortable_scan_temperature_high;
                            color = ContextCompat.getColor(context, R.color.temperature_no_comfortable);
                            break;
                    }
                }

                showComfortText(context.getText(info).toString(), color);
            } else {
                // With all four thresholds unset no comparison is made, and the row always reads
                // comfortable.
                showComfortText(context.getText(R.string.comfortable_scan_comfortable).toString(), ContextCompat.getColor(context, R.color.main_color));
            }
        }
    }

    /**
     * 住用来展示设备舒适度文本
     *
     * @param info  文本内容
     * @param color 文本颜色
     */
    private void showComfortText(String info, @ColorInt int color) {
        comfortText.setText(info);
        comfortText.setTextColor(color);
    }

    public void bindDevice(ScannedSensor device, final SensorInfo sensorInfo) {
        macText.setText("Mac: " + device.getMacAddress());
        // The name falls back from the saved name to the advertised name, then to the fixed label
        // S3.
        if (sensorInfo != null && !TextUtils.isEmpty(sensorInfo.getName())) {
            nameText.setText(sensorInfo.getName());
        } else if (!TextUtils.isEmpty(device.getName())) {
            nameText.setText(device.getName());
        } else {
            nameText.setText("S3");
        }
        // The TH_FRAME entry is cast to ThSensorFrame, and every reading below comes from it.
        ThSensorFrame th = (ThSensorFrame) device.getFrame(ThFrameType.TH_FRAME);
        if (th != null) {
            DeviceExceptionEnum errType = th.getExceptionType();

            //Have exception
            if (!errType.equals(DeviceExceptionEnum.NormalGood)) {
                exceptionLayout.setVisibility(View.VISIBLE);
                normalLayout.setVisibility(View.GONE);

                // Sensor and screen faults get their own text, and any other non-normal type falls
                // back to the combined message. The comfort label is not updated on this path.
                if (errType.equals(DeviceExceptionEnum.SensorException)) {
                    exceptionText.setText(R.string.sensor_exception);

                } else if (errType.equals(DeviceExceptionEnum.ScreenException)) {
                    exceptionText.setText(R.string.screen_exception);

                } else {

                    exceptionText.setText(R.string.all_exception);

                }
            }
            //Normal
            else {
                exceptionLayout.setVisibility(View.GONE);
                normalLayout.setVisibility(View.VISIBLE);

                float temperature = th.getTemperature();
                float humidity = th.getHumidity();

                String temp;
                // Unit code 1 selects Fahrenheit, and the Celsius reading is converted first, e.g.
                // 21.5 becomes 70.7. Any other code shows the reading as it is with the Celsius
                // unit.
                if (th.getTemperatureUnit() == 1) {
                    float fahrenheit = toFahrenheit(temperature);
                    temp = format.format(fahrenheit) + context.getString(R.string.unit_f);
                } else {
                    temp = format.format(temperature) + context.getString(R.string.unit_c);
                }
                temperatureText.setText(temp);

                String hum = format.format(th.getHumidity()) + "%";
                humidityText.setText(hum);

                batteryView.setPower(th.getBattery());

                // Thresholds apply only when the saved record's MAC matches this device.
                // Otherwise, including when the record is null, the alarm-off label is shown.
                if (sensorInfo != null && sensorInfo.getMacAddress().equals(device.getMacAddress())) {

                    showAlarm(temperature, humidity, sensorInfo, !(th.getTemperatureUnit() == 1));
                } else {
                    showComfortText(context.getText(R.string.close_alarm_comfortable).toString(), ContextCompat.getColor(context, R.color.main_color));
                }
            }
        } else {
            // Without a frame the normal layout is shown, but its temperature, humidity, battery
            // and comfort views are not updated here, so they keep whatever values they held
            // before.
            exceptionLayout.setVisibility(View.GONE);
            normalLayout.setVisibility(View.VISIBLE);
        }


        // Picks the signal icon from RSSI in dBm: above -25 gives signal_4, above -50 signal_3,
        // above -76.5 signal_2, and anything lower signal_1. For example, -60 fails the first two
        // tests and gets signal_2.
        if (device.getRssi() > -25) {
            signalImage.setBackground(ContextCompat.getDrawable(context, R.drawable.signal_4));
        } else if (device.getRssi() > -50) {
            signalImage.setBackground(ContextCompat.getDrawable(context, R.drawable.signal_3));
        } else if (device.getRssi() > -76.5) {
            signalImage.setBackground(ContextCompat.getDrawable(context, R.drawable.signal_2));
        } else {
            signalImage.setBackground(ContextCompat.getDrawable(context, R.drawable.signal_1));
        }
    }
}
