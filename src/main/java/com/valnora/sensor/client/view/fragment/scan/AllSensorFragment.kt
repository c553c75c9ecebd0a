/*
 * Lists every scanned sensor, temperature-humidity and door alike, in one adapter built with both
 * item layouts. createScanAdapter keeps a reference to the adapter it returns, and the
 * allSensorLiveData observer and loadDevices both use that lateinit field. They therefore throw if
 * they run before it is set; loadDevices passes both display settings.
 */
package com.valnora.sensor.client.view.fragment.scan

import androidx.lifecycle.Observer
import sensorkit.sdk.core.model.ScannedSensor
import com.valnora.sensor.client.R
import com.valnora.sensor.client.base.BaseDeviceTypeFragment
import com.valnora.sensor.client.view.adapter.AllDeviceAdapter

/**
 * 显示所有设备的界面
 */
class AllSensorFragment : BaseDeviceTypeFragment<ScannedSensor>() {

    private lateinit var allDeviceAdapter: AllDeviceAdapter

    override fun observeViewModel() {
        super.observeViewModel()
        homeViewModel.allSensorLiveData.observe(viewLifecycleOwner, Observer { allSensorList ->
            allDeviceAdapter.updateSensors(allSensorList)
        })
    }

    override fun createScanAdapter() = AllDeviceAdapter(R.layout.item_scan_th_list, R.layout.item_scan_door_list, arrayListOf()).also {
        this@AllSensorFragment.allDeviceAdapter = it
    }

    override fun loadDevices() {
        allDeviceAdapter.updateSettings(homeViewModel.thDisplaySetting, homeViewModel.doorDisplaySetting)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
