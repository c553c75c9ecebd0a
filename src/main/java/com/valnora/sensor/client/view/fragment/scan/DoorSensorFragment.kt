/*
 * Lists only door sensors: createScanAdapter builds a DoorDeviceAdapter with the door item layout
 * and stores it in a lateinit field. The doorSensorLiveData observer pushes each new list into
 * that adapter, and loadDevices applies the view model's door display setting. Both throw if they
 * run before createScanAdapter.
 */
package com.valnora.sensor.client.view.fragment.scan

import androidx.lifecycle.Observer
import sensorkit.sdk.core.model.DoorSensor
import com.valnora.sensor.client.R
import com.valnora.sensor.client.base.BaseDeviceTypeFragment
import com.valnora.sensor.client.view.adapter.DoorDeviceAdapter

/**
 * 只显示门磁设备的界面
 */
class DoorSensorFragment : BaseDeviceTypeFragment<DoorSensor>() {

    private lateinit var doorAdapter: DoorDeviceAdapter

    override fun observeViewModel() {
        super.observeViewModel()
        homeViewModel.doorSensorLiveData.observe(viewLifecycleOwner, Observer { doorSensorList ->
            doorAdapter.updateSensors(doorSensorList)
        })
    }

    override fun createScanAdapter() = DoorDeviceAdapter(R.layout.item_scan_door_list, arrayListOf()).also {
        this@DoorSensorFragment.doorAdapter = it
    }

    override fun loadDevices() {
        doorAdapter.updateDoorSetting(homeViewModel.doorDisplaySetting)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
