package com.valnora.sensor.client.view.holder;

import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.valnora.sensor.client.R;
import com.valnora.sensor.client.base.SensorHolder;
import com.valnora.sensor.client.model.DoorHistoryEntry;

/**
 * One row of the door history: the room, the time of day (DoorDetailActivity stores "HH:mm:ss" in
 * the entry's deviceMac) and whether the door was opened or closed.
 */
public class DoorRecordHolder extends SensorHolder {
    private final TextView roomText;
    private final TextView timeText;
    private final TextView stateText;

    public DoorRecordHolder(@NonNull View itemView) {
        super(itemView);
        roomText = itemView.findViewById(R.id.tv_door_record_room);
        timeText = itemView.findViewById(R.id.tv_door_record_time);
        stateText = itemView.findViewById(R.id.tv_door_record_state);
    }

    public void bindHeader(String roomName, int total, SparseArray<DoorHistoryEntry> specials) {
        roomText.setText(roomName);
    }

    public void bindRecord(DoorHistoryEntry entry) {
        timeText.setText(entry.getDeviceMac());
        stateText.setText(entry.isTypeValue() ? R.string.door_state_open : R.string.door_state_closed);
    }
}
