/*
 * Fills one scan-list row for a temperature sensor from a SensorModule and, optionally, stored
 * HtV3SensorInfo. The constructor caches each child view once. bind sets the MAC and a display
 * name, then updateStatus shows the battery, the reading or fault text, a comfort label and a
 * signal icon. Readings come from frames looked up on the module by HtFrameType, and any part
 * whose frame is absent is hidden or blanked. Comfort is judged against alarm thresholds only when
 * the stored info's MAC matches the module's.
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

public class TemperatureSensorHolder extends SensorHolder {
    private final Context viewContext;
    private final TextView macView;
    private final TextView nameView;
    private final BatteryView batteryView;
    private final TextView comfortView;
    private final TextView temperatureView;
    private final TextView exceptionView;
    private final ImageView signalView;
    private final ConstraintLayout exceptionLayout;
    private final ConstraintLayout normalLayout;


    /**
     * Each child is looked up by id once, so binding never searches the hierarchy. The inflated
     * layout must contain every id used here, or the matching field is null.
     */
    public TemperatureSensorHolder(@NonNull View view) {
        super(view);
        this.viewContext = view.getContext();
        macView = view.findViewById(R.id.tv_scan_device_mac);
        nameView = view.findViewById(R.id.tv_scan_device_name);
        batteryView = view.findViewById(R.id.bv_battery);
        comfortView = view.findViewById(R.id.tv_scan_device_comfortable);
        temperatureView = view.findViewById(R.id.tv_circle_temperature);
        exceptionView = view.findViewById(R.id.tv_circle_exception);
        signalView = view.findViewById(R.id.iv_scan_signal);


        exceptionLayout = view.findViewById(R.id.cl_exception);
        normalLayout = view.findViewById(R.id.ll_normal_use);
    }

    public void bind(SensorModule sensorModule, HtV3SensorInfo sensorInfo) {
        macView.setText("Mac: " + sensorModule.getMacAddress());
        final HtFrame htFrame = (HtFrame) sensorModule.getMinewFrame(HtFrameType.HT_FRAME);

        // The name falls back in order: the HT frame's device name, the stored name, the module's
        // advertised name, then the literal "S3". Empty strings count as missing, so a frame with
        // an empty name and stored info named "Lab" shows "Lab".
        if (htFrame != null && !TextUtils.isEmpty(htFrame.getDeviceName())) {
            nameView.setText(htFrame.getDeviceName());
        } else {
            nameView.setText(sensorInfo != null && !TextUtils.isEmpty(sensorInfo.getName()) ? (sensorInfo.getName()) : (!TextUtils.isEmpty(sensorModule.getName()) ? (sensorModule.getName()) : "S3"));
        }
        // Status is refreshed on every bind, after the name, so it reflects the module's current
        // frames.
        updateStatus(sensorModule, sensorInfo);
    }

    /**
     * Two frames are read independently. The static-info frame drives only the battery, and the HT
     * frame drives the reading, fault text and comfort. The signal icon always comes from the
     * module's RSSI.
     */
    private void updateStatus(SensorModule sensorModule, HtV3SensorInfo sensorInfo) {
        final DeviceStaticInfoFrame deviceStaticInfoFrame = (DeviceStaticInfoFrame) sensorModule.
                getMinewFrame(HtFrameType.DEVICE_STATIC_INFO_FRAME);
        // The battery is only shown when a static-info frame is present.
        if (deviceStaticInfoFrame != null) {
            batteryView.setVisibility(View.VISIBLE);
            batteryView.setPower(deviceStaticInfoFrame.getBattery());
        } else {
            // INVISIBLE rather than GONE keeps the battery's space, so the neighbouring views keep
            // their positions.
            batteryView.setVisibility(View.INVISIBLE);
        }

        final HtFrame htFrame = (HtFrame) sensorModule.getMinewFrame(HtFrameType.HT_FRAME);
        if (htFrame != null) {
            DeviceExceptionEnum deviceExceptionEnum = htFrame.getSensorStatus();
            if (deviceExceptionEnum.equals(DeviceExceptionEnum.NormalGood)) {
                exceptionLayout.setVisibility(View.GONE);
                normalLayout.setVisibility(View.VISIBLE);
                final float temperature = htFrame.getTemperature();
                String temp;
                // Unit code 1 selects Fahrenheit and any other value Celsius; for example, 25.0 is
                // converted to 77.0 before formatting with the unit_f string.
                if (htFrame.getTemperatureUnit() == 1) {
                    temp = NumberUtil.formatValue(toFahrenheit(temperature)) + viewContext.getString(R.string.unit_f);
                } else {
                    temp = NumberUtil.formatValue(temperature) + viewContext.getString(R.string.unit_c);
                }
                temperatureView.setText(temp);
                // Stored thresholds are used only when the stored record belongs to this module's
                // MAC; an absent or different record shows the neutral close-alarm text. The raw
                // frame temperature, not the Fahrenheit display value, is passed on for
                // comparison.
                if (sensorInfo != null && sensorInfo.getMacAddress().equals(sensorModule.getMacAddress())) {
                    updateComfort(temperature, sensorInfo);
                } else {
                    showComfortText(viewContext.getText(R.string.close_alarm_comfortable).toString(), ContextCompat.getColor(viewContext, R.color.main_color));
                }
            } else {
                // Any status other than NormalGood switches to the fault layout. SensorException
                // and ScreenException get their own messages, and every other status gets the
                // combined one.
                exceptionLayout.setVisibility(View.VISIBLE);
                normalLayout.setVisibility(View.GONE);

                if (deviceExceptionEnum.equals(DeviceExceptionEnum.SensorException)) {
                    exceptionView.setText(R.string.sensor_exception);
                } else if (deviceExceptionEnum.equals(DeviceExceptionEnum.ScreenException)) {
                    exceptionView.setText(R.string.screen_exception);
                } else {
                    exceptionView.setText(R.string.all_exception);
                }
            }
        } else {
            // Without an HT frame the normal layout stays visible but empty, so no reading from an
            // earlier bind remains on screen.
            exceptionLayout.setVisibility(View.GONE);
            normalLayout.setVisibility(View.VISIBLE);
            temperatureView.setText("");
            comfortView.setText("");
        }
        // RSSI is bucketed strongest first: above -25 gives signal_4, above -50 signal_3, above
        // -76.5 signal_2, and anything else signal_1. For example, -60 fails the first two tests
        // and shows signal_2.
        if (sensorModule.getRssi() > -25) {
            signalView.setBackground(ContextCompat.getDrawable(viewContext, R.drawable.signal_4));
        } else if (sensorModule.getRssi() > -50) {
            signalView.setBackground(ContextCompat.getDrawable(viewContext, R.drawable.signal_3));
        } else if (sensorModule.getRssi() > -76.5) {
            signalView.setBackground(ContextCompat.getDrawable(viewContext, R.drawable.signal_2));
        } else {
            signalView.setBackground(ContextCompat.getDrawable(viewContext, R.drawable.signal_1));
        }

    }

    /**
     * A disabled alarm or a set reset flag shows the neutral close-alarm text. Otherwise the
     * temperature is compared with whichever thresholds are set: at or above max is high, below
     * min is low, and anything else is comfortable. With max 30 and min 10, 30.0 is high, 9.5 is
     * low and 10.0 is comfortable.
     */
    private void updateComfort(float temperature, @NonNull HtV3SensorInfo sensorInfo) {
        boolean close = !sensorInfo.getIsAlarmTemperature() || sensorInfo.getIsResetBefore();
        if (close) {
            comfortView.setText(viewContext.getString(R.string.close_alarm_comfortable));
            comfortView.setTextColor(ContextCompat.getColor(viewContext, R.color.main_color));
        } else {
            float maxTemperature = sensorInfo.getAlarmMaxTemp();
            float minTemperature = sensorInfo.getAlarmMinTemp();
            sensorInfo.getAlarmMaxHumi();
            sensorInfo.getAlarmMinHumi();
            // -10000 marks an unset alarm threshold
            boolean temperatureEnabled = maxTemperature != -10000 || minTemperature != -10000;
            // When both thresholds are unset there is nothing to compare, so the else branch shows
            // the comfortable text.
            if (temperatureEnabled) {
                int temperatureComfort;
                if (maxTemperature != -10000 && temperature >= maxTemperature) {
                    temperatureComfort = 1;
                } else if (minTemperature != -10000 && temperature < minTemperature) {
                    temperatureComfort = 2;
                } else {
                    temperatureComfort = 3;
                }

                // Code 1 is high, 2 is low and 3 is comfortable; the two out-of-range cases share
                // the warning colour.
                if (temperatureComfort == 3) {
                    showComfortText(viewContext.getText(R.string.comfortable_scan_comfortable).toString(), ContextCompat.getColor(viewContext, R.color.main_color));
                } else {
                    showComfortText((temperatureComfort == 2 ? viewContext.getText(R.string.comfortable_scan_temperature_low) :
                                    viewContext.getText(R.string.comfortable_scan_temperature_high)).toString(),
                            ContextCompat.getColor(viewContext, R.color.temperature_no_comfortable));
                }
            } else {
                showComfortText(viewContext.getText(R.string.comfortable_scan_comfortable).toString(), ContextCompat.getColor(viewContext, R.color.main_color));
            }
        }
    }

    /**
     * Text and colour are set together, so callers change both in one call.
     */
    private void showComfortText(String text, @ColorInt int textColor) {
        comfortView.setText(text);
        comfortView.setTextColor(textColor);
    }

    /**
     * Converts Celsius to Fahrenheit as 32 + C × 1.8, so 0 gives 32 and 100 gives 212.
     */
    private float toFahrenheit(float temperature) {
        return 32 + temperature * 1.8f;
    }
}
