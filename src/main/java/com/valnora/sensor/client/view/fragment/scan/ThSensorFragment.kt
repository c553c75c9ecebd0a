/*
 * Lists only temperature-humidity sensors: createScanAdapter builds a ThDeviceAdapter with the
 * matching item layout and stores it in a lateinit field. The htSensorLiveData observer feeds each
 * new list to that adapter, and loadDevices applies the view model's temperature-humidity display
 * setting. Both need createScanAdapter to have run first.
 */
package com.valnora.sensor.client.view.fragment.scan

import androidx.lifecycle.Observer
import sensorkit.sdk.core.model.SensorDevice
import com.valnora.sensor.client.R
import com.valnora.sensor.client.base.BaseDeviceTypeFragment
import com.valnora.sensor.client.view.adapter.ThDeviceAdapter

/**
 * 只显示温湿度设备的界面
 */
class ThSensorFragment : BaseDeviceTypeFragment<SensorDevice>() {

    private lateinit var mThAdapter: ThDeviceAdapter

    override fun observeViewModel() {
        super.observeViewModel()
        homeViewModel.htSensorLiveData.observe(viewLifecycleOwner, Observer { htSensorList ->
            mThAdapter.updateSensors(htSensorList)
        })
    }

    override fun createScanAdapter() = ThDeviceAdapter(R.layout.item_scan_th_list, arrayListOf()).also {
        this@ThSensorFragment.mThAdapter = it
    }

    override fun loadDevices() {
        mThAdapter.updateThSetting(homeViewModel.thDisplaySetting)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
