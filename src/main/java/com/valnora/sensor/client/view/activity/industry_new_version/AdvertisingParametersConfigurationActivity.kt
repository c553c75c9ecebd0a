/*
 * Hosts two advertising-parameter configuration pages in ViewPager2 tabs for one sensor. The
 * sensor is identified by the "mac_key" intent extra. The MAC is stored on the activity-scoped
 * IndustryConnectViewModel, and both fragments get it through the same argument Bundle.
 * onViewsReady builds the fragment list, then the toolbar, tabs and pager. The fragments must
 * exist before the adapter is created, and listeners keep the tab and page positions in sync both
 * ways. Between onStart and onStop the activity observes the view model's connection state, and on
 * Disconnect it returns RESULT_OK and finishes.
 */
package com.valnora.sensor.client.view.activity.industry_new_version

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
import com.valnora.sensor.client.R
import com.valnora.sensor.client.app.BaseSensorActivity
import com.valnora.sensor.client.view.adapter.PageAdapter
import com.valnora.sensor.client.view.fragment.industry_new_version.DeviceInfoFrameAdvParametersConfigurationFragment
import com.valnora.sensor.client.view.fragment.industry_new_version.IndustryHtFrameAdvParametersConfigurationFragment
import com.valnora.sensor.client.vm.IndustryConnectViewModel
import com.rennotia.industry.enums.MSensorConnectionState

class AdvertisingParametersConfigurationActivity : BaseSensorActivity() {

    override fun getLayoutResId(): Int = R.layout.activity_advertising_parameter_configuration

    private lateinit var tabLayout: TabLayout
    private lateinit var viewPager2: ViewPager2
    private val fragments = mutableListOf<Fragment>()
    private val viewModel: IndustryConnectViewModel by viewModels()
    /**
     * Only Disconnect causes an action; the other listed states are just logged. Null and any
     * other value fall into the empty else branch.
     */
    private val connectionObserver = Observer { state: MSensorConnectionState? ->
        when (state) {
            MSensorConnectionState.Connecting -> Log.e(TAG_LISTENER, "ConnectionState.Connecting")
            MSensorConnectionState.Connected -> Log.e(TAG_LISTENER, "ConnectionState.Connected")
            MSensorConnectionState.ConnectComplete -> Log.e(TAG_LISTENER, "ConnectionState.Connect_Complete")
            MSensorConnectionState.Disconnect -> { Log.e(TAG_LISTENER, "ConnectionState.Disconnect"); setResult(Activity.RESULT_OK); finish() }
            else -> {}
        }
    }

    override fun onViewsReady() {
        super.onViewsReady()
        initFragments()
        initToolbar()
        initTabs()
        initViewPager()
    }

    private fun initFragments() {
        // With no intent, the list stays empty and the pager gets no pages.
        val startIntent = intent ?: return
        val mac = startIntent.getStringExtra("mac_key")
        // If the extra is absent, mac is null and is passed on unchanged to the view model and
        // both fragments.
        viewModel.mac = mac
        val args = Bundle().apply { putString("mac_key", mac) }
        // f1 and f2 share the same Bundle instance as their arguments.
        val f1: Fragment = DeviceInfoFrameAdvParametersConfigurationFragment().also { it.arguments = args }
        val f2: Fragment = IndustryHtFrameAdvParametersConfigurationFragment().also { it.arguments = args }
        fragments.add(f1); fragments.add(f2)
    }

    private fun initToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        findViewById<TextView>(R.id.tv_title).text = getString(R.string.broadcast_parameter_configuration)
        setupToolbar(toolbar)
    }

    private fun initTabs() {
        val tabs = resources.getStringArray(R.array.tab_name_list)
        tabLayout = findViewById(R.id.common_tabLayout)
        // The tab count comes from the string array, while the pager has two pages. Tab position n
        // maps to page n.
        tabs.forEach { tabLayout.addTab(tabLayout.newTab().setText(it)) }
        // The listener is added after the tabs. The first tab's automatic selection therefore
        // fires nothing, and viewPager2, assigned later in initViewPager, is only touched on later
        // selections.
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            // A null tab sends the pager to page 0.
            override fun onTabSelected(tab: TabLayout.Tab?) { viewPager2.currentItem = tab?.position ?: 0 }
            override fun onTabUnselected(tab: TabLayout.Tab?) {}
            override fun onTabReselected(tab: TabLayout.Tab?) {}
        })
    }

    private fun initViewPager() {
        viewPager2 = findViewById(R.id.viewPager2)
        viewPager2.adapter = PageAdapter(this, fragments)
        viewPager2.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            // Selecting the matching tab fires onTabSelected. That sets currentItem to the same
            // position, so the two listeners settle instead of looping.
            override fun onPageSelected(position: Int) { super.onPageSelected(position); tabLayout.getTabAt(position)?.select() }
        })
    }

    private fun observeConnection() {
        // The view model's listener is set on bleManager at every onStart, before the LiveData is
        // observed.
        viewModel.bleManager.setOnConnStateListener(viewModel.connectionListener)
        viewModel.connectionState.observe(this, connectionObserver)
    }

    override fun onStart() { super.onStart(); observeConnection() }

    /**
     * Removing the observer here means a Disconnect only finishes the activity while it is
     * started.
     */
    override fun onStop() { super.onStop(); viewModel.connectionState.removeObserver(connectionObserver) }

    companion object { private const val TAG_LISTENER = "connectionListener" }
}
