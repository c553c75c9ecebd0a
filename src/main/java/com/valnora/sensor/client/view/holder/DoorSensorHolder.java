/*
 * Fills one list row from a scanned door sensor and its optional stored record. The MAC address,
 * battery, door state and RSSI come from the module, while the name and room come from the stored
 * record first. Each bind sets every view again, which a recycled row needs so that it shows none
 * of the values of the sensor it showed before. When a frame is missing, the battery is hidden or
 * the door state is left blank rather than kept.
 */
package com.valnora.sensor.client.view.holder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.valnora.sensor.client.R;
import com.valnora.sensor.client.base.SensorHolder;
import com.valnora.sensor.client.db.bean.DoorSensorInfo;
import com.valnora.sensor.client.widget.BatteryView;
import com.valnora.sensorKit.bean.DoorSensorModule;
import com.valnora.sensorKit.enums.DoorFrameType;
import com.valnora.sensorKit.frames.door.DoorAlarmInfoFrame;
import com.valnora.sensorKit.frames.door.DoorStaticInfoFrame;

/**
 * List row for a door sensor. It shows the name, MAC, room, battery, signal bars and the door
 * state of the last alarm info frame.
 */
public class DoorSensorHolder extends SensorHolder {
    private final Context context;

    private final TextView macText;
    private final TextView nameText;
    private final TextView roomText;
    private final TextView doorStateText;
    private final BatteryView batteryView;
    private final ImageView signalImage;

    public DoorSensorHolder(@NonNull View itemView) {
        super(itemView);
        // The context is kept only to load the signal drawables in bind.
        context = itemView.getContext();

        macText = itemView.findViewById(R.id.tv_scan_device_mac);
        nameText = itemView.findViewById(R.id.tv_scan_device_name);
        roomText = itemView.findViewById(R.id.tv_scan_door_room);
        doorStateText = itemView.findViewById(R.id.tv_scan_door_state);
        batteryView = itemView.findViewById(R.id.bv_battery);
        signalImage = itemView.findViewById(R.id.iv_scan_signal);
    }

    /**
     * The name comes from the stored name first, then the advertised name, then "S4".
     */
    @SuppressLint("SetTextI18n")
    public void bind(@NonNull final DoorSensorModule sensorModule, @Nullable final DoorSensorInfo doorSensorInfo) {
        macText.setText("Mac: " + sensorModule.getMacAddress());
        if (doorSensorInfo != null && !TextUtils.isEmpty(doorSensorInfo.getName())) {
            nameText.setText(doorSensorInfo.getName());
        } else if (!TextUtils.isEmpty(sensorModule.getName())) {
            nameText.setText(sensorModule.getName());
        } else {
            nameText.setText("S4");
        }
        // A missing record or a null room clears the text, so a recycled row does not keep an
        // older room.
        roomText.setText(doorSensorInfo != null && doorSensorInfo.getRoom() != null ? doorSensorInfo.getRoom() : "");

        DoorStaticInfoFrame staticInfoFrame = (DoorStaticInfoFrame) sensorModule.getMinewFrame(DoorFrameType.DEVICE_STATIC_INFO_FRAME);
        if (staticInfoFrame != null) {
            batteryView.setVisibility(View.VISIBLE);
            batteryView.setPower(staticInfoFrame.getBattery());
        } else {
            // INVISIBLE rather than GONE keeps the battery's space, so the row layout does not
            // shift when the frame is absent.
            batteryView.setVisibility(View.INVISIBLE);
        }
        DoorAlarmInfoFrame alarmInfoFrame = (DoorAlarmInfoFrame) sensorModule.getMinewFrame(DoorFrameType.DOOR_ALARM_INFO_FRAME);
        if (alarmInfoFrame != null) {
            doorStateText.setText(alarmInfoFrame.isOpen() ? R.string.door_state_open : R.string.door_state_closed);
        } else {
            // With no alarm frame the state is cleared, which matters when a row is recycled.
            doorStateText.setText("");
        }

        // Same signal bars as the HT rows.
        if (sensorModule.getRssi() > -25) {
            signalImage.setBackground(ContextCompat.getDrawable(context, R.drawable.signal_4));
        } else if (sensorModule.getRssi() > -50) {
            signalImage.setBackground(ContextCompat.getDrawable(context, R.drawable.signal_3));
        } else if (sensorModule.getRssi() > -76.5) {
            // The checks run from the strongest signal down, so each bar count covers a band. For
            // example, -60 fails > -25 and > -50 but passes > -76.5, which gives signal_2.
            signalImage.setBackground(ContextCompat.getDrawable(context, R.drawable.signal_2));
        } else {
            // Any RSSI of -76.5 or below, such as -90, shows one bar.
            signalImage.setBackground(ContextCompat.getDrawable(context, R.drawable.signal_1));
        }
    }
}
