/*
 * Supplies the pages of a view pager that splits scan results by sensor kind: all sensors, then
 * temperature/humidity sensors, then door sensors. FragmentStatePagerAdapter asks getCount for the
 * page total and getItem for each page, and with BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the
 * visible page reaches the resumed state.
 */
package com.valnora.sensor.client.view.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import sensor.kit.ble.model.ScannedSensor

import com.valnora.sensor.client.base.BaseDeviceTypeFragment
import com.valnora.sensor.client.view.fragment.scan.AllSensorFragment
import com.valnora.sensor.client.view.fragment.scan.DoorSensorFragment
import com.valnora.sensor.client.view.fragment.scan.ThSensorFragment

class DeviceTypePagerAdapter(manager: FragmentManager) :
    FragmentStatePagerAdapter(manager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    /**
     * Created once per adapter, so getItem returns the same fragment instance for a position each
     * time; array order fixes page order, index 0 = all, 1 = temperature/humidity, 2 = door.
     */
    private val fragments: Array<BaseDeviceTypeFragment<out ScannedSensor>> =
        arrayOf(AllSensorFragment(), ThSensorFragment(), DoorSensorFragment())

    override fun getCount(): Int {
        return fragments.size
    }

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }
}
