package com.valnora.sensor.client.view.activity

import com.valnora.sensor.client.R
import com.valnora.sensor.client.app.BaseSensorActivity
import com.valnora.sensor.client.view.fragment.StartupFragment

/**
 * Hosts StartupFragment: the bottom bar with the home pages (sensor types and scan lists) and "My".
 */
class MainActivity : BaseSensorActivity() {

    override fun getLayoutResId(): Int = R.layout.activity_main

    override fun onViewsReady() {
        if (supportFragmentManager.findFragmentById(R.id.fl_main_container) == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.fl_main_container, StartupFragment())
                .commit()
        }
    }
}
