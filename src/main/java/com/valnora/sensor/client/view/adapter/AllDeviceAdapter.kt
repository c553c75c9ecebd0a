/*
 * Shows scanned sensor modules in a RecyclerView, choosing a row holder and layout from a numeric
 * view type and binding each row with the stored info record found by the module's MAC address.
 * setInfoMaps must run before the first bind, because bindItem reads the four lateinit maps and
 * Kotlin throws UninitializedPropertyAccessException on an unset one. onCreateViewHolder turns a
 * view type into a holder, and bindItem casts that holder back to the same class for the same
 * type. Both methods must therefore agree on each type number. Types 30 and 32 share one info map,
 * and so do types 33 and 34.
 */
package com.valnora.sensor.client.view.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.collection.ArrayMap

import com.valnora.sensor.ble.bean.SensorModule
import com.valnora.sensor.client.R
import com.valnora.sensor.client.base.BaseScanAdapter
import com.valnora.sensor.client.base.SensorHolder
import com.valnora.sensor.client.databinding.ItemScanIndustrialHtListBinding
import com.valnora.sensor.client.databinding.ItemScanIndustrialTListBinding
import com.valnora.sensor.client.db.bean.DoorSensorInfo
import com.valnora.sensor.client.db.bean.HtV3SensorInfo
import com.valnora.sensor.client.db.bean.IndustrialHtSensorInfo
import com.valnora.sensor.client.db.bean.SensorInfo
import com.valnora.sensor.client.view.holder.DoorSensorHolder
import com.valnora.sensor.client.view.holder.HtSensorHolder
import com.valnora.sensor.client.view.holder.HtV3SensorHolder
import com.valnora.sensor.client.view.holder.ScanItemHolder
import com.valnora.sensor.client.view.holder.TemperatureSensorHolder
import com.valnora.sensorKit.bean.DoorSensorModule

import java.util.ArrayList

class AllDeviceAdapter(data: ArrayList<SensorModule>) :
    BaseScanAdapter<SensorModule, SensorHolder>(data) {
    /**
     * Keyed by MAC address and filled only through setInfoMaps, like the three maps below.
     */
    private lateinit var htInfoMap: ArrayMap<String, SensorInfo>
    private lateinit var htV3InfoMap: ArrayMap<String, HtV3SensorInfo>
    private lateinit var doorInfoMap: ArrayMap<String, DoorSensorInfo>
    private lateinit var industrialHtInfoMap: ArrayMap<String, IndustrialHtSensorInfo>
    /**
     * Binds by view type: 3, 30, 32, 33, 34 and 4. A row of any other type is inflated but never
     * bound. The item is read from data[position], and a MAC missing from the map passes null
     * info to the holder.
     */
    override fun bindItem(position: Int, itemData: SensorModule, holder: SensorHolder) {
        if (holder.itemViewType == 3) {
            val htSensorModule = holder as HtSensorHolder
            val private_key_info = htInfoMap[data[position].macAddress]
            htSensorModule.bind(data[position], private_key_info)
        } else if (holder.itemViewType == 30) {
            val htSensorModule = holder as HtV3SensorHolder
            val private_key_info = htV3InfoMap[data[position].macAddress]
            htSensorModule.bind(data[position], private_key_info)
        } else if (holder.itemViewType == 32) {
            val temperatureSensorModule = holder as TemperatureSensorHolder
            // Type 32 looks in the V3 map, so a type-32 sensor's stored info has to be an
            // HtV3SensorInfo kept under its MAC there.
            val private_key_info = htV3InfoMap[data[position].macAddress]
            temperatureSensorModule.bind(data[position], private_key_info)
        } else if (holder.itemViewType == 33) {
            val industrialHtSensorModule = holder as ScanItemHolder.IndustrialHtHolder
            val private_key_info = industrialHtInfoMap[data[position].macAddress]
            industrialHtSensorModule.bindSensor(data[position], private_key_info)
        }
        else if (holder.itemViewType == 34) {
            val industrialTempSensorModule = holder as ScanItemHolder.IndustrialTempHolder
            // Type 34 shares the industrial map with type 33, so one IndustrialHtSensorInfo record
            // serves both row kinds.
            val private_key_info = industrialHtInfoMap[data[position].macAddress]
            industrialTempSensorModule.bindSensor(data[position], private_key_info)
        }else if (holder.itemViewType == 4) {
            val temperatureSensorModule = holder as DoorSensorHolder
            val private_key_info = doorInfoMap[data[position].macAddress]
            // The item is also cast to DoorSensorModule, so a type-4 row whose module is of
            // another class throws ClassCastException here.
            temperatureSensorModule.bind(data[position] as DoorSensorModule, private_key_info)
        }



    }

    /**
     * Each branch must build the holder class that bindItem casts to for the same number, or
     * binding that row throws ClassCastException.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SensorHolder {
        when (viewType) {
            3 -> return HtSensorHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.item_scan_ht_list,
                    parent,
                    false
                )
            )

            4 -> {
                return DoorSensorHolder(
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.item_scan_door_list,
                        parent,
                        false
                    )
                )
            }

            // Type 30 reuses the type-3 layout and differs only in the holder that binds it.
            30 -> {
                return HtV3SensorHolder(
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.item_scan_ht_list,
                        parent,
                        false
                    )
                )
            }


            32 -> {
                return TemperatureSensorHolder(
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.item_scan_t_list,
                        parent,
                        false
                    )
                )
            }

            33 -> {
                return ScanItemHolder.IndustrialHtHolder(
                    ItemScanIndustrialHtListBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                )
            }
            34 -> return ScanItemHolder.IndustrialTempHolder(
                ItemScanIndustrialTListBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            )

            else -> {
                // The fallback still returns a holder for any unexpected type, so row creation
                // does not fail.
                return ScanItemHolder.IndustrialHtHolder(
                    ItemScanIndustrialHtListBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                )
            }
        }

    }


    /**
     * The four maps are stored by reference, so later edits to them appear on the next bind, but
     * nothing here calls notifyDataSetChanged.
     */
    fun setInfoMaps(
        htInfoMap: ArrayMap<String, SensorInfo>,
        htV3InfoMap: ArrayMap<String, HtV3SensorInfo>,
        doorInfoMap: ArrayMap<String, DoorSensorInfo>,
        industrialHtInfoMap: ArrayMap<String, IndustrialHtSensorInfo>,
    ) {
        this.htInfoMap = htInfoMap
        this.htV3InfoMap = htV3InfoMap
        this.doorInfoMap = doorInfoMap
        this.industrialHtInfoMap=industrialHtInfoMap
    }
}
