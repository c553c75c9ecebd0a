/*
 * Fills one row of a sensor list from a scanned SensorModule and the optional stored SensorInfo
 * for that device. bind sets the MAC and name text, then updateStatus reads the module's HT frame.
 * That frame decides whether the reading layout or the fault layout shows, and it supplies
 * temperature, humidity and battery. updateStatus also picks a signal icon from the RSSI. When the
 * stored record's MAC matches the module, updateComfortable compares the raw reading with the
 * stored alarm limits, and showComfortable writes the resulting text and colour.
 */
package com.valnora.sensor.client.view.holder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.valnora.sensor.ble.bean.SensorModule;
import com.valnora.sensor.ble.enums.DeviceExceptionEnum;
import com.valnora.sensor.ble.utils.NumberUtil;
import com.valnora.sensor.client.R;
import com.valnora.sensor.client.base.SensorHolder;
import com.valnora.sensor.client.db.bean.SensorInfo;
import com.valnora.sensor.client.widget.BatteryView;
import com.valnora.sensorKit.enums.HtFrameType;
import com.valnora.sensorKit.frames.ht.HtFrame;

public class HtSensorHolder extends SensorHolder {
    /**
     * Taken from the item view and used for every string, colour and drawable lookup in the row.
     */
    private final Context context;

    private final TextView macText;
    private final TextView nameText;
    private final BatteryView batteryView;
    private final TextView comfortableText;
    private final TextView temperatureText;
    private final TextView exceptionText;
    private final TextView humidityText;
    private final ImageView signalImage;

    /**
     * Only one of these is visible at a time: exceptionLayout for a reported fault, normalLayout
     * in every other case, including when no HT frame is present.
     */
    private final ConstraintLayout exceptionLayout;
    private final ConstraintLayout normalLayout;



    public HtSensorHolder(@NonNull View itemView) {
        super(itemView);
        context = itemView.getContext();

        macText = itemView.findViewById(R.id.tv_scan_device_mac);
        nameText = itemView.findViewById(R.id.tv_scan_device_name);
        batteryView = itemView.findViewById(R.id.bv_battery);
        comfortableText = itemView.findViewById(R.id.tv_scan_device_comfortable);
        temperatureText = itemView.findViewById(R.id.tv_circle_temperature);
        exceptionText = itemView.findViewById(R.id.tv_circle_exception);
        humidityText = itemView.findViewById(R.id.tv_circle_humidity);
        signalImage = itemView.findViewById(R.id.iv_scan_signal);

        exceptionLayout = itemView.findViewById(R.id.cl_exception);
        normalLayout = itemView.findViewById(R.id.ll_normal_use);
    }


    /**
     * Celsius to Fahrenheit, e.g. 25.0 gives 25 × 1.8 + 32 = 77.0.
     */
    private float toFahrenheit(float v) {
        return v * 1.8F + 32.0F;
    }

    /**
     * Rebuilds the status views from the module's HT frame. The signal icon at the end is set in
     * every case, whether the frame is missing, faulty or normal.
     */
    private void updateStatus(@NonNull SensorModule sensorModule, SensorInfo sensorInfo) {
        HtFrame htFrame = (HtFrame) sensorModule.getMinewFrame(HtFrameType.HT_FRAME);
        // With no HT frame, only the normal layout is made visible. Temperature, humidity and
        // comfort texts are cleared and the battery is hidden.
        if (htFrame != null) {
            // Only NormalGood counts as normal use. Any other status switches to the fault layout
            // and leaves the reading, battery and comfort views as they were.
            DeviceExceptionEnum deviceExceptionEnum = htFrame.getSensorStatus();
            //正常使用
            if (deviceExceptionEnum.equals(DeviceExceptionEnum.NormalGood)) {
                exceptionLayout.setVisibility(View.GONE);
                normalLayout.setVisibility(View.VISIBLE);

                //绑定温湿度
                float t = htFrame.getTemperature();
                float h = htFrame.getHumidity();
                // Unit code 1 shows the Fahrenheit conversion with the unit_f string, and any
                // other code shows the raw value with unit_c. The raw t, not the converted value,
                // is what updateComfortable later compares with the alarm limits.
                String strTemp = htFrame.getTemperatureUnit() == 1 ? NumberUtil.formatValue(toFahrenheit(t)) + context.getString(R.string.unit_f) : NumberUtil.formatValue(t) + context.getString(R.string.unit_c);
                temperatureText.setText(strTemp);
                humidityText.setText(NumberUtil.formatValue(htFrame.getHumidity()) + "%");

                //绑定电量
                batteryView.setVisibility(View.VISIBLE);
                batteryView.setPower(htFrame.getBattery());
                // 更新舒适度
                if (sensorInfo != null && sensorInfo.getMacAddress().equals(sensorModule.getMacAddress())) {
                    // Reached only when a stored record exists and its MAC equals the module's; a
                    // record for another device falls to the alarm-off message below. The flag is
                    // true for any unit code other than 1.
                    boolean isTempAlarm = htFrame.getTemperatureUnit() != 1;
                    updateComfortable(t, h, sensorInfo, isTempAlarm);
                } else {
                    showComfortable(context.getText(R.string.close_alarm_comfortable).toString(), ContextCompat.getColor(context, R.color.main_color));
                }
            } else {
                exceptionLayout.setVisibility(View.VISIBLE);
                normalLayout.setVisibility(View.GONE);
                // SensorException and ScreenException get their own messages, and every other
                // non-normal status gets the combined all_exception message.
                if (deviceExceptionEnum.equals(DeviceExceptionEnum.SensorException)) {
                    exceptionText.setText(R.string.sensor_exception);
                } else if (deviceExceptionEnum.equals(DeviceExceptionEnum.ScreenException)) {
                    exceptionText.setText(R.string.screen_exception);
                } else {
                    exceptionText.setText(R.string.all_exception);
                }
            }
        } else {
            exceptionLayout.setVisibility(View.GONE);
            normalLayout.setVisibility(View.VISIBLE);
            temperatureText.setText("");
            humidityText.setText("");
            comfortableText.setText("");
            batteryView.setVisibility(View.INVISIBLE);
        }


        // RSSI buckets with strict comparisons: above -25 gives signal_4, above -50 signal_3,
        // above -76.5 signal_2, anything lower signal_1. E.g. -60 and exactly -50 both give
        // signal_2.
        if (sensorModule.getRssi() > -25) {
            signalImage.setBackground(ContextCompat.getDrawable(context, R.drawable.signal_4));
        } else if (sensorModule.getRssi() > -50) {
            signalImage.setBackground(ContextCompat.getDrawable(context, R.drawable.signal_3));
        } else if (sensorModule.getRssi() > -76.5) {
            signalImage.setBackground(ContextCompat.getDrawable(context, R.drawable.signal_2));
        } else {
            signalImage.setBackground(ContextCompat.getDrawable(context, R.drawable.signal_1));
        }

    }

    /**
     * Runs the limit checks only while the stored HT alarm is on and the record is not marked as
     * reset; otherwise the alarm-off message is shown in the main colour. A limit equal to -10000
     * counts as not set, and with all four unset the row reads comfortable.
     */
    private void updateComfortable(float t, float h, @NonNull final SensorInfo sensorInfo, boolean isCelsius) {
        if (sensorInfo.getIsOpenHtAlarm() && !sensorInfo.getIsResetBefore()) {
            float alarmMaxTemp = sensorInfo.getAlarmMaxTemp();
            float alarmMinTemp = sensorInfo.getAlarmMinTemp();

            int alarmMaxHumi = sensorInfo.getAlarmMaxHumi();
            int alarmMinHumi = sensorInfo.getAlarmMinHumi();

            boolean isOpenTempAlarm = alarmMaxTemp != -10000;
            boolean isOpenTempLowAlarm = alarmMinTemp != -10000;

            boolean isOpenHumiAlarm = alarmMaxHumi != -10000;
            boolean isOpenHumiLowAlarm = alarmMinHumi != -10000;
            if (!isOpenTempAlarm && !isOpenTempLowAlarm && !isOpenHumiAlarm && !isOpenHumiLowAlarm) {
                showComfortable(context.getText(R.string.comfortable_scan_comfortable).toString(), ContextCompat.getColor(context, R.color.main_color));
            } else {
                //开启了至少一个开关
                int temFlag;//0x01为超过最大值，0x02为小于最小值 0x03为在中间
                // The upper test applies only when a maximum is set, and it wins when both tests
                // would match. The lower test compares with alarmMinTemp whatever it holds. E.g.
                // with max 30 and min 10, t 32 or exactly 30 gives 0x01, t 5 gives 0x02 and t 20
                // gives 0x03.
                if (isOpenTempAlarm && t >= alarmMaxTemp) {
                    temFlag = 0x01;
                } else if (t < alarmMinTemp) {
                    temFlag = 0x02;
                } else {
                    temFlag = 0x03;
                }

                int humFlag;
                // Humidity follows the same rule against integer limits. E.g. with max 70 and min
                // 30, h 70.0 gives 0x01, h 29.5 gives 0x02 and h 50.0 gives 0x03.
                if (isOpenHumiAlarm && h >= alarmMaxHumi) {
                    humFlag = 0x01;
                } else if (h < alarmMinHumi) {
                    humFlag = 0x02;
                } else {
                    humFlag = 0x03;
                }

                // Merges the two flags into one message: comfortable in the main colour when both
                // are in range, otherwise the warning colour with a text naming what is high or
                // low. E.g. temFlag 0x01 with humFlag 0x02 shows the temperature-high,
                // humidity-low text.
                if (temFlag == 0x03 && humFlag == 0x03) {
                    //温度湿度舒适
                    showComfortable(context.getText(R.string.comfortable_scan_comfortable).toString(), ContextCompat.getColor(context, R.color.main_color));
                } else if (temFlag == 0x03) {
                    // humFlag can only be 0x01 or 0x02 here, because 0x03 with temFlag 0x03 was
                    // handled by the branch above.
                    if (humFlag == 0x01) {
                        showComfortable(context.getText(R.string.comfortable_scan_humidity_high).toString(), ContextCompat.getColor(context, R.color.temperature_no_comfortable));
                    } else if (humFlag == 0x02) {
                        showComfortable(context.getText(R.string.comfortable_scan_humidity_low).toString(), ContextCompat.getColor(context, R.color.temperature_no_comfortable));
                    }
                } else if (temFlag == 0x02) {
                    if (humFlag == 0x01) {
                        showComfortable(context.getText(R.string.comfortable_scan_t_low_h_high).toString(), ContextCompat.getColor(context, R.color.temperature_no_comfortable));
                    } else if (humFlag == 0x02) {
                        showComfortable(context.getText(R.string.comfortable_scan_h_t_low).toString(), ContextCompat.getColor(context, R.color.temperature_no_comfortable));
                    } else {
                        showComfortable(context.getText(R.string.comfortable_scan_temperature_low).toString(), ContextCompat.getColor(context, R.color.temperature_no_comfortable));
                    }
                } else {
                    // The remaining case is temFlag 0x01, a temperature at or above its maximum,
                    // paired with each humidity result.
                    if (humFlag == 0x01) {
                        showComfortable(context.getText(R.string.comfortable_scan_h_t_high).toString(), ContextCompat.getColor(context, R.color.temperature_no_comfortable));
                    } else if (humFlag == 0x02) {
                        showComfortable(context.getText(R.string.comfortable_scan_t_high_h_low).toString(), ContextCompat.getColor(context, R.color.temperature_no_comfortable));
                    } else {
                        showComfortable(context.getText(R.string.comfortable_scan_temperature_high).toString(), ContextCompat.getColor(context, R.color.temperature_no_comfortable));

                    }
                }
            }
        } else {
            comfortableText.setText(context.getString(R.string.close_alarm_comfortable));
            comfortableText.setTextColor(ContextCompat.getColor(context, R.color.main_color));

        }
    }

    private void showComfortable(String str, @ColorInt int color) {
        comfortableText.setText(str);
        comfortableText.setTextColor(color);
    }
    /**
     * The name falls back from the stored name to the advertised module name, then to the fixed
     * text "S3". An empty string counts as missing at each step.
     */
    @SuppressLint("SetTextI18n")
    public void bind(@NonNull final SensorModule sensorModule, @Nullable final SensorInfo sensorInfo) {
        macText.setText("Mac: " + sensorModule.getMacAddress());
        if (sensorInfo != null && !TextUtils.isEmpty(sensorInfo.getName())) {
            nameText.setText(sensorInfo.getName());
        } else if (!TextUtils.isEmpty(sensorModule.getName())) {
            nameText.setText(sensorModule.getName());
        } else {
            nameText.setText("S3");
        }
        updateStatus(sensorModule, sensorInfo);
    }

}
