/*
 * Recycler adapter for door-sensor scan results, built on BaseScanAdapter, which holds the layout
 * id, the data list and the empty-view type. onCreateViewHolder picks between an empty-list holder
 * and a DoorSensorHolder by view type. bind pairs each scanned DoorSensor with stored
 * DoorSensorInfo looked up by its MAC address, so setDoorInfoMap should be called before rows are
 * bound for the info to show.
 */
package com.valnora.sensor.client.view.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.annotation.LayoutRes
import androidx.collection.ArrayMap

import sensor.kit.ble.model.DoorSensor

import com.valnora.sensor.client.R
import com.valnora.sensor.client.base.BaseScanAdapter
import com.valnora.sensor.client.base.SensorHolder
import com.valnora.sensor.client.db.bean.DoorSensorInfo
import com.valnora.sensor.client.view.holder.DoorSensorHolder
import com.valnora.sensor.client.view.holder.EmptyScanListHolder

class DoorDeviceAdapter(@LayoutRes layoutId: Int, dataList: ArrayList<DoorSensor>) :
    BaseScanAdapter<DoorSensor, SensorHolder>(layoutId, dataList) {
    /**
     * Keyed by MAC address; a sensor with no entry is bound with null info.
     */
    private var doorSensorInfos: ArrayMap<String, DoorSensorInfo> = ArrayMap()

    /**
     * 绑定数据
     * @param position
     * @param itemData
     * @param holder
     */
    override fun bind(position: Int, itemData: DoorSensor, holder: SensorHolder) {
        (holder as DoorSensorHolder).bindDevice(itemData, doorSensorInfos[itemData.getMacAddress()])
    }

    /**
     * 设置关联信息
     * @param doorInfoMap
     */
    fun setDoorInfoMap(doorInfoMap: ArrayMap<String, DoorSensorInfo>) {
        // Stores the caller's map by reference, without copying and without refreshing the list,
        // so rows already on screen show the new info only when they are next bound.
        doorSensorInfos = doorInfoMap
    }

    /**
     * 绑定ViewHolder
     * @param parent
     * @param viewType
     * @return
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SensorHolder {
        // The empty view type gets the shared empty-device layout instead of the item layout
        // passed to the constructor.
        if (viewType == getEmptyViewType()) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.include_empty_device, parent, false)
            return EmptyScanListHolder(view)
        } else {
            // Every other view type uses the constructor's layout, and the resulting
            // DoorSensorHolder is the type bind casts to.
            val view = LayoutInflater.from(parent.context).inflate(getLayoutId(), parent, false)
            return DoorSensorHolder(view)
        }
    }

}
