/*
 * Fills one list row for a sensor read through the blev3 frame types, from a scanned SensorModule
 * and the optional stored HtV3SensorInfo. bind sets the MAC and a name, preferring the name
 * carried in the HT frame, then calls updateStatus. updateStatus takes the battery from the
 * static-info frame and uses the HT frame to choose between the reading layout and the fault
 * layout, then picks a signal icon from the RSSI. For a stored record with the same MAC,
 * updateComfortable checks the temperature and humidity alarm switches separately, and
 * showComfortable writes the chosen text and colour.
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
import com.valnora.sensor.blev3.enums.HtFrameType;
import com.valnora.sensor.blev3.frames.ht.DeviceStaticInfoFrame;
import com.valnora.sensor.blev3.frames.ht.HtFrame;
import com.valnora.sensor.client.R;
import com.valnora.sensor.client.base.SensorHolder;
import com.valnora.sensor.client.db.bean.HtV3SensorInfo;
import com.valnora.sensor.client.widget.BatteryView;

public class HtV3SensorHolder extends SensorHolder {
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
     * Exactly one of these is visible after updateStatus: the fault layout for a non-normal HT
     * status, the normal layout otherwise, including when the HT frame is missing.
     */
    private final ConstraintLayout exceptionLayout;
    private final ConstraintLayout normalLayout;


    public HtV3SensorHolder(@NonNull View itemView) {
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
     * Celsius to Fahrenheit, e.g. 0.0 gives 32.0 and -40.0 gives -40.0.
     */
    private float toFahrenheit(float v) {
        return v * 1.8F + 32.0F;
    }

    /**
     * sensorInfo may be null, as in bind. Battery, readings and the signal icon come from separate
     * sources and are set independently of each other.
     */
    private void updateStatus(@NonNull SensorModule sensorModule, HtV3SensorInfo sensorInfo) {
        DeviceStaticInfoFrame deviceStaticInfoFrame = (DeviceStaticInfoFrame) sensorModule.getMinewFrame(HtFrameType.DEVICE_STATIC_INFO_FRAME);
        // Battery is updated whenever the static-info frame exists, even when there is no HT frame
        // or a fault. Without that frame, the battery view is hidden.
        if (deviceStaticInfoFrame != null) {
            batteryView.setVisibility(View.VISIBLE);
            batteryView.setPower(deviceStaticInfoFrame.getBattery());
        } else {
            batteryView.setVisibility(View.INVISIBLE);
        }

        HtFrame htFrame = (HtFrame) sensorModule.getMinewFrame(HtFrameType.HT_FRAME);
        // With no HT frame, the normal layout is shown with empty temperature, humidity and
        // comfort texts.
        if (htFrame != null) {
            // Only NormalGood shows readings. Any other status switches to the fault layout and
            // leaves the temperature, humidity and comfort texts untouched.
            DeviceExceptionEnum deviceExceptionEnum = htFrame.getSensorStatus();
            //正常使用
            if (deviceExceptionEnum.equals(DeviceExceptionEnum.NormalGood)) {
                exceptionLayout.setVisibility(View.GONE);
                normalLayout.setVisibility(View.VISIBLE);

                //绑定温湿度
                float t = htFrame.getTemperature();
                float h = htFrame.getHumidity();
                // Unit code 1 displays the Fahrenheit conversion with unit_f, and every other code
                // shows the raw value with unit_c. Alarm limits are later compared with the raw t.
                String strTemp = htFrame.getTemperatureUnit() == 1 ? NumberUtil.formatValue(toFahrenheit(t)) + context.getString(R.string.unit_f) : NumberUtil.formatValue(t) + context.getString(R.string.unit_c);
                temperatureText.setText(strTemp);
                humidityText.setText(NumberUtil.formatValue(htFrame.getHumidity()) + "%");

                // 更新舒适度
                if (sensorInfo != null && sensorInfo.getMacAddress().equals(sensorModule.getMacAddress())) {
                    // Reached only for a stored record whose MAC equals the module's; any other
                    // case shows the alarm-off message in the main colour. The flag is true for
                    // every unit code except 1.
                    boolean isTempAlarm = htFrame.getTemperatureUnit() != 1;
                    updateComfortable(t, h, sensorInfo, isTempAlarm);
                } else {
                    showComfortable(context.getText(R.string.close_alarm_comfortable).toString(), ContextCompat.getColor(context, R.color.main_color));
                }
            } else {
                exceptionLayout.setVisibility(View.VISIBLE);
                normalLayout.setVisibility(View.GONE);
                // SensorException and ScreenException have dedicated messages, and any other fault
                // status falls to all_exception.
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
        }


        // Same buckets with strict comparisons. E.g. exactly -25 gives signal_3, and exactly -76.5
        // gives signal_1.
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
     * Proceeds when at least one of the two alarm switches is on and the record is not marked as
     * reset. Each switch decides whether its flag is computed; a switch that is off leaves its
     * flag at 0, which the mapping below reads as not checked. With all four limits equal to
     * -10000, nothing is set and the row reads comfortable.
     */
    private void updateComfortable(float t, float h, @NonNull final HtV3SensorInfo sensorInfo, boolean isCelsius) {
        boolean alarmTemp = sensorInfo.getIsAlarmTemperature();
        boolean alarmHumi = sensorInfo.getIsAlarmHumidity();
        if ((alarmTemp || alarmHumi) && !sensorInfo.getIsResetBefore()) {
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
                int temFlag = 0;//0x01为超过最大值，0x02为小于最小值 0x03为在中间
                // E.g. with max 30 and min 10, t 31 gives 0x01, t 9.5 gives 0x02, and t 10 gives
                // 0x03 because the minimum test is strict. The maximum is only tested when it is
                // set.
                if (alarmTemp) {
                    if (isOpenTempAlarm && t >= alarmMaxTemp) {
                        temFlag = 0x01;
                    } else if (t < alarmMinTemp) {
                        temFlag = 0x02;
                    } else {
                        temFlag = 0x03;
                    }
                }

                int humFlag = 0;
                // Same rule for humidity against integer limits. E.g. with max 60, h 60.0 already
                // gives 0x01.
                if (alarmHumi) {
                    if (isOpenHumiAlarm && h >= alarmMaxHumi) {
                        humFlag = 0x01;
                    } else if (h < alarmMinHumi) {
                        humFlag = 0x02;
                    } else {
                        humFlag = 0x03;
                    }
                }

                // With temperature in range, humFlag 0x03 and humFlag 0 (humidity not checked)
                // both fall to the default and read comfortable.
                if (temFlag == 0x03) {
                    switch (humFlag) {
                        case 0x01:
                            showComfortable(context.getText(R.string.comfortable_scan_humidity_high).toString(), ContextCompat.getColor(context, R.color.temperature_no_comfortable));
                            break;
                        case 0x02:
                            showComfortable(context.getText(R.string.comfortable_scan_humidity_low).toString(), ContextCompat.getColor(context, R.color.temperature_no_comfortable));
                            break;
                        default:
                            showComfortable(context.getText(R.string.comfortable_scan_comfortable).toString(), ContextCompat.getColor(context, R.color.main_color));
                            break;
                    }
                } else if (temFlag == 0x02) {
                    // The final else here covers humidity in range or not checked, so only the
                    // temperature-low message shows.
                    if (humFlag == 0x01) {
                        showComfortable(context.getText(R.string.comfortable_scan_t_low_h_high).toString(), ContextCompat.getColor(context, R.color.temperature_no_comfortable));
                    } else if (humFlag == 0x02) {
                        showComfortable(context.getText(R.string.comfortable_scan_h_t_low).toString(), ContextCompat.getColor(context, R.color.temperature_no_comfortable));
                    } else {
                        showComfortable(context.getText(R.string.comfortable_scan_temperature_low).toString(), ContextCompat.getColor(context, R.color.temperature_no_comfortable));
                    }
                } else if (temFlag == 0x01) {
                    // As above for a temperature at or above its maximum; humidity in range or
                    // unchecked gives the temperature-high message alone.
                    if (humFlag == 0x01) {
                        showComfortable(context.getText(R.string.comfortable_scan_h_t_high).toString(), ContextCompat.getColor(context, R.color.temperature_no_comfortable));
                    } else if (humFlag == 0x02) {
                        showComfortable(context.getText(R.string.comfortable_scan_t_high_h_low).toString(), ContextCompat.getColor(context, R.color.temperature_no_comfortable));
                    } else {
                        showComfortable(context.getText(R.string.comfortable_scan_temperature_high).toString(), ContextCompat.getColor(context, R.color.temperature_no_comfortable));

                    }
                } else {
                    // temFlag is 0 here, meaning the temperature switch is off, so humidity alone
                    // picks the message. 0x03 uses the humidity-only comfortable text and an
                    // unchecked humidity gives an empty text. E.g. with only the humidity switch
                    // on, max 70 and h 80, the humidity-high text shows.
                    if (humFlag == 0x01) {
                        showComfortable(context.getText(R.string.comfortable_scan_humidity_high).toString(), ContextCompat.getColor(context, R.color.temperature_no_comfortable));
                    } else if (humFlag == 0x02) {
                        showComfortable(context.getText(R.string.comfortable_scan_humidity_low).toString(), ContextCompat.getColor(context, R.color.temperature_no_comfortable));
                    } else if (humFlag == 0x03) {
                        showComfortable(context.getText(R.string.comfortable_scan_h_comfortable).toString(), ContextCompat.getColor(context, R.color.main_color));
                    } else {
                        showComfortable("", ContextCompat.getColor(context, R.color.main_color));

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
     * Name order: the device name in the HT frame, then the stored name, then the module's name,
     * then "S3". Empty strings are skipped at each step.
     */
    @SuppressLint("SetTextI18n")
    public void bind(@NonNull final SensorModule sensorModule, @Nullable final HtV3SensorInfo sensorInfo) {
        macText.setText("Mac: " + sensorModule.getMacAddress());
        HtFrame htFrame = (HtFrame) sensorModule.getMinewFrame(HtFrameType.HT_FRAME);
        if (htFrame != null && !TextUtils.isEmpty(htFrame.getDeviceName())) {
            nameText.setText(htFrame.getDeviceName());
        } else if (sensorInfo != null && !TextUtils.isEmpty(sensorInfo.getName())) {
            nameText.setText(sensorInfo.getName());
        } else if (!TextUtils.isEmpty(sensorModule.getName())) {
            nameText.setText(sensorModule.getName());
        } else {
            nameText.setText("S3");
        }
        updateStatus(sensorModule, sensorInfo);
    }

}
