/*
 * Shows a two-page tabbed screen for the sensor named by the "mac_key" extra and closes it when
 * the shared view model reports a disconnect. onViewsReady fills the fragment list first and only
 * then creates the pager adapter from that same list, so the pages exist when the pager is built.
 * Tab taps move the pager and page swipes select the matching tab, keeping the two in step. The
 * connection observer is attached in onStart and removed in onStop, so states are handled only
 * while the screen is visible.
 */
package com.valnora.sensor.client.view.activity.radar

import android.app.Activity
import android.os.Bundle
import android.util.Log
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.melrelix.radar.enums.MSensorConnectionState
import com.valnora.sensor.client.R
import com.valnora.sensor.client.app.BaseSensorActivity
import com.valnora.sensor.client.view.adapter.PageAdapter
import com.valnora.sensor.client.view.fragment.radar.DeviceInfoFrameAdvParametersConfigurationFragment
import com.valnora.sensor.client.view.fragment.radar.RadarFrameAdvParametersConfigurationFragment
import com.valnora.sensor.client.vm.RadarConnectViewModel

class AdvertisingParametersConfigurationActivity : BaseSensorActivity() {
    private lateinit var viewPager: ViewPager2
    private lateinit var tabLayout: TabLayout
    /**
     * Filled once by initFragments and handed to PageAdapter, so its order sets the page order:
     * device-info page at index 0, radar page at index 1.
     */
    private val fragments: ArrayList<Fragment> = ArrayList()
    private val viewModel: RadarConnectViewModel by viewModels()


    private fun initTabLayout() {
        val tabNames = resources.getStringArray(R.array.radar_tab_name_list)

        tabLayout = findViewById(R.id.common_tabLayout)

        tabNames.forEach {
            tabLayout.addTab(tabLayout.newTab().setText(it))
        }

        // The listener is added after the tabs, so adding the first tab does not fire
        // onTabSelected before viewPager has been initialized.
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // A null tab falls back to page 0.
                val index = tab?.position ?: 0
                viewPager.currentItem = index
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

        })
    }

    private fun initTitleBar() {
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        val tvTitle: TextView = findViewById(R.id.tv_title)
        tvTitle.text = getString(R.string.broadcast_parameter_configuration)
        setupToolbar(toolbar)
    }

    private fun initViewPager() {
        viewPager = findViewById(R.id.viewPager2)
        val adapter = PageAdapter(this, fragments)
        viewPager.adapter = adapter
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrollStateChanged(state: Int) {
                super.onPageScrollStateChanged(state)
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels)
            }

            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                val tab = tabLayout.getTabAt(position)
                // Selecting the tab that is already selected goes to the empty onTabReselected, so
                // the tab and page callbacks do not loop.
                tab?.select()
            }
        })
    }

    private fun initFragments(){
        val intent = this.intent
        intent?.let {
            val macKey = it.getStringExtra("mac_key")
            // If the extra is absent, the address and both fragment arguments carry null.
            viewModel.macAddress = macKey
            val bundle = Bundle()
            bundle.putString("mac_key", macKey)
            val frame4 = DeviceInfoFrameAdvParametersConfigurationFragment()
            val frame8E = RadarFrameAdvParametersConfigurationFragment()
            frame4.arguments = bundle
            // Both fragments share one Bundle instance, so changing it in one fragment changes it
            // for the other.
            frame8E.arguments = bundle
            fragments.add(frame4)
            fragments.add(frame8E)
        }
    }

    private fun unbindConnection() {
        viewModel.connectionState.removeObserver(connectionObserver)
    }

    private fun bindConnection() {
        // The view model's listener is registered with bleManager before observing, so manager
        // callbacks can update connectionState.
        viewModel.bleManager.setOnConnStateListener(viewModel.connectionListener)
        viewModel.connectionState.observe(this,connectionObserver)
    }

    /**
     * A single stored instance is needed because removeObserver only removes the exact object that
     * was passed to observe.
     */
    private val connectionObserver = Observer<MSensorConnectionState> {
        handleConnectionState(it)
    }

    /**
     * Only Disconnect changes anything. The other states just log, and null or unlisted values
     * fall into the empty else branch.
     */
    private fun handleConnectionState(state: MSensorConnectionState?) {
        when (state) {
            MSensorConnectionState.Connecting -> {
                Log.e("connectionListener", "ConnectionState.Connecting")
            }
            MSensorConnectionState.Connected -> {
                Log.e("connectionListener", "ConnectionState.Connected")
            }

            MSensorConnectionState.ConnectComplete -> {
                Log.e("connectionListener", "ConnectionState.Connect_Complete")
            }

            MSensorConnectionState.Disconnect -> {
                Log.e("connectionListener", "ConnectionState.Disconnect")
                // The caller receives RESULT_OK when the screen closes because of a disconnect.
                setResult(Activity.RESULT_OK)
                finish()
            }
            else -> {}
        }
    }



    override fun onStart() {
        super.onStart()
        bindConnection()
    }

    override fun onStop() {
        super.onStop()
        // If a disconnect arrives while the screen is stopped, LiveData delivers that latest value
        // when onStart observes again, and the screen then finishes.
        unbindConnection()
    }

    override fun getLayoutResId(): Int = R.layout.activity_radar_advertising_parameter_configuration

    override fun onViewsReady() {
        super.onViewsReady()
        initFragments()
        initTitleBar()
        initTabLayout()
        initViewPager()
    }
}
