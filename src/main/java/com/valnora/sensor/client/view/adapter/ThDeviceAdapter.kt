/*
 * Recycler adapter for temperature/humidity scan results, following the same pattern as the door
 * adapter on BaseScanAdapter. Each SensorDevice is bound together with the SensorInfo found under
 * its MAC address in a map supplied through setSensorInfoMap. Data rows get a ThSensorHolder that
 * receives the adapter's single DecimalFormat, while the empty view type gets an empty-list
 * holder.
 */
package com.valnora.sensor.client.view.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.collection.ArrayMap

import sensor.kit.ble.model.SensorDevice

import com.valnora.sensor.client.R
import com.valnora.sensor.client.base.BaseScanAdapter
import com.valnora.sensor.client.base.SensorHolder
import com.valnora.sensor.client.db.bean.SensorInfo
import com.valnora.sensor.client.view.holder.EmptyScanListHolder
import com.valnora.sensor.client.view.holder.ThSensorHolder

import java.text.DecimalFormat

class ThDeviceAdapter(layoutId: Int, data: ArrayList<SensorDevice>) :
    BaseScanAdapter<SensorDevice, SensorHolder>(layoutId, data) {
    //保留两位小数展示
    private val decimalFormat = DecimalFormat("######0.00")
    /**
     * Lookup by MAC address in bind returns null for sensors without a stored entry, and that null
     * is passed on to the holder.
     */
    private var sensorInfos: ArrayMap<String, SensorInfo> = ArrayMap()

    /**
     * 绑定Holder
     * @param position
     * @param itemData
     * @param holder
     */
    override fun bind(position: Int, itemData: SensorDevice, holder: SensorHolder) {
        (holder as ThSensorHolder).bindDevice(itemData, sensorInfos[itemData.getMacAddress()])

    }

    /**
     * 设置关联信息
     * @param htInfoMap
     */
    fun setSensorInfoMap(htInfoMap: ArrayMap<String, SensorInfo>) {
        // The map replaces the previous one by reference; nothing is re-bound here, so visible
        // rows keep their old info until the list refreshes them.
        sensorInfos = htInfoMap
    }

    /**
     * 绑定ViewHolder
     * @param parent
     * @param viewType
     * @return
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SensorHolder {
        // Same view-type split as the door adapter: the empty type inflates the shared
        // empty-device layout.
        if (viewType == getEmptyViewType()) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.include_empty_device, parent, false)
            return EmptyScanListHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(getLayoutId(), parent, false)
            // All holders share one DecimalFormat; with pattern "######0.00" a reading of 23.456
            // renders as "23.46" and 0.5 as "0.50".
            return ThSensorHolder(view, decimalFormat)
        }
    }
}
