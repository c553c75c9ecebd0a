/*
 * Hosts the scan screen, with a tab bar and pager holding an all, a temperature-humidity and a
 * door page, plus a filter box and toolbar actions. It drives the sensor manager's scan from the
 * view model's scanState. Setting it true calls onScanStart and, 120 ms later, restarts the scan
 * with this fragment as listener and schedules an auto-stop 90 s on. Setting it false cancels
 * everything pending on the handler and stops the scan. Scan results and the trimmed filter text
 * both go to the view model, which is where the child pages get their data.
 */
package com.valnora.sensor.client.view.fragment.scan

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager
import sensorkit.sdk.core.model.ScannedSensor
import sensorkit.sdk.core.callback.scan.ScanListener
import com.google.android.material.tabs.TabLayout
import com.valnora.sensor.client.R
import com.valnora.sensor.client.base.BaseFragment
import com.valnora.sensor.client.listener.ClickGuardListener
import com.valnora.sensor.client.view.activity.ConnStateActivity
import com.valnora.sensor.client.view.adapter.DeviceTypePagerAdapter
import com.valnora.sensor.client.vm.HomeViewModel
import com.valnora.sensorKit.manager.MinewSensorCenterManager

class HomeFragment : BaseFragment(), ScanListener {
    private lateinit var homeViewModel: HomeViewModel
    private var scanning = false
    private lateinit var mSensorCenterManager: MinewSensorCenterManager
    private lateinit var vpDevicePage: ViewPager
    private lateinit var tlDeviceType: TabLayout

    private lateinit var mToolbar: Toolbar
    private lateinit var mTvTitle: TextView
    private lateinit var mIvConnHelp: ImageView

    /**
     * Shared by the delayed start and the auto-stop, so one removeCallbacksAndMessages(null)
     * cancels both.
     */
    private val handler = Handler()
    /**
     * Only flips scanState back to false; the scanState observer then performs the actual
     * stopScan.
     */
    private val stopScanTask = object : Runnable {
        override fun run() {
            homeViewModel.scanState.value = false
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mSensorCenterManager = MinewSensorCenterManager.getInstance(requireActivity())
        homeViewModel = getViewModel(HomeViewModel::class.java)
        observeLiveData()
    }

    private fun observeLiveData() {
        homeViewModel.scanState.observe(viewLifecycleOwner, Observer {
            if (it) {
                homeViewModel.onScanStart()
                // Stopping first and removing the old auto-stop means a repeated true restarts the
                // scan and resets the 90 s window instead of stacking two timers.
                handler.postDelayed({
                    this@HomeFragment.scanning = true
                    mSensorCenterManager.stopScan()
                    handler.removeCallbacks(stopScanTask)
                    // stop scanning automatically after 90 s
                    handler.postDelayed(stopScanTask, 90 * 1000L)
                    mSensorCenterManager.startScan(this@HomeFragment)
                }, 120)

            } else {
                this@HomeFragment.scanning = false
                // Cancels a pending start and the pending auto-stop so neither can fire later.
                handler.removeCallbacksAndMessages(null)
                mSensorCenterManager.stopScan()
            }
        })
        // Indexes here skip the all page: 0 selects position 1 (temperature-humidity) and 1
        // selects position 2 (door). Only 0 and 1 have a tab, and the -1 written by the toolbar
        // action is skipped by the guard.
        homeViewModel.selectedDeviceType.observe(viewLifecycleOwner, Observer { index ->
            if (index >= 0) {
                // tab 0 is the "all devices" page
                tlDeviceType.getTabAt(index + 1)!!.select()
                vpDevicePage.setCurrentItem(index + 1)
            }
        })
    }

    /**
     * Repeats the false-branch teardown directly because by onDestroy the view lifecycle has
     * ended, so the scanState observer has already been removed and would not react.
     */
    override fun onDestroy() {
        super.onDestroy()
        homeViewModel.scanState.value = false
        scanning = false
        handler.removeCallbacksAndMessages(null)
        mSensorCenterManager.stopScan()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Receives results as the ScanListener passed to startScan and hands the list to the view
     * model unchanged.
     */
    override fun onSensorsScanned(scanSensorList: ArrayList<ScannedSensor>) {
        homeViewModel.updateScanResult(scanSensorList)
    }

    override fun getLayoutId() = R.layout.fragment_home

    override fun initViews(view: View) {
        val filterView: EditText = view.findViewById(R.id.et_filter_device)
        tlDeviceType = view.findViewById(R.id.tl_device_type)
        vpDevicePage = view.findViewById(R.id.vp2_device_type)
        mToolbar = view.findViewById(R.id.toolbar_home)
        mTvTitle = view.findViewById(R.id.tv_home_title)
        mTvTitle.text = getString(R.string.device_list)
        // Writes -1, which the selectedDeviceType observer ignores, so this never moves the pager.
        initToolbarWithAction(mToolbar, {
            homeViewModel.selectedDeviceType.value = -1
        })
        mIvConnHelp = view.findViewById(R.id.iv_home_help)
        mIvConnHelp.setOnClickListener(ClickGuardListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val coonResultIntent = Intent(requireActivity(), ConnStateActivity::class.java)
                coonResultIntent.putExtra("success", "exception")
                startActivity(coonResultIntent)
            }
        }))
        // Order must match tab positions: all, then temperature-humidity, then door.
        val tabTitle = arrayOf(
            getString(R.string.device_type_all),
            getString(R.string.device_type_ht),
            getString(R.string.device_type_door)
        )
        vpDevicePage.adapter = DeviceTypePagerAdapter(childFragmentManager)
        // setupWithViewPager rebuilds the tabs from the pager adapter, so titles are set after it;
        // a missing tab is skipped by the ?. call.
        tlDeviceType.setupWithViewPager(vpDevicePage)
        tlDeviceType.getTabAt(0)?.text = tabTitle[0]
        tlDeviceType.getTabAt(1)?.text = tabTitle[1]
        tlDeviceType.getTabAt(2)?.text = tabTitle[2]
        filterView.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                // Trimmed, so leading or trailing spaces never change the filter; an all-blank
                // entry becomes an empty keyword.
                homeViewModel.setFilterKeyword(s.toString().trim())
            }
        })
        // Enter key events are consumed here; editor actions without a key event keep their
        // default handling.
        filterView.setOnEditorActionListener(EnterKeyListener)
        // With three pages this keeps every page's view alive, so switching tabs does not rebuild
        // a list.
        vpDevicePage.offscreenPageLimit = 3
    }

    override fun getToolbarId(): Int? = R.id.toolbar_home
}
