/*
 * Edits the people-flow monitoring parameters of a millimetre-wave radar and sends the chosen ones
 * to the device through RadarConnectViewModel. On start the activity binds its views and
 * listeners, stores the MAC address from the intent, watches the connection state and queries the
 * firmware. When the firmware is a people-flow type, the queried configuration fills the six edit
 * fields and is kept as a baseline. Each checkbox records its key in a map. Confirming opens a
 * dialog, then commitConfigParams validates the checked fields, cross-checks the X and Y bounds,
 * and sends them in a coroutine. A disconnect closes the screen with RESULT_OK.
 */
package com.valnora.sensor.client.view.activity.radar

import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import app.util.ToastUtil
import com.blankj.utilcode.util.ToastUtils
import com.kongzue.dialogx.dialogs.CustomDialog
import com.melrelix.radar.bean.RadarPeopleFlowMonitorParametersConfiguration
import com.melrelix.radar.enums.MSensorConnectionState
import com.melrelix.radar.enums.PeopleFlowMonitorCommandKeys
import com.melrelix.radar.frames.RadarFirmwareType
import com.valnora.sensor.client.R
import com.valnora.sensor.client.app.BaseSensorActivity
import com.valnora.sensor.client.util.DialogUtil
import com.valnora.sensor.client.vm.RadarConnectViewModel
import com.valnora.sensor.client.widget.WaitDialogHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 设置毫米波雷达人流量参数页面
 */
class SetRadarPeopleFlowParametersActivity : BaseSensorActivity() {

    /**
     * Baseline configuration from the firmware query, or null if the query gave nothing or a
     * different firmware type. When only one side of an axis is checked, the bound checks compare
     * it with the other side stored here, and 0 stands in while this is null. A successful commit
     * writes the sent boundaries back here, so the next cross-check uses them.
     */
    private var radarPeopleFlowConfiguration: RadarPeopleFlowMonitorParametersConfiguration? = null
    /**
     * Key to checkbox state for the six people-flow items, filled only when a checkbox changes.
     * Unchecking stores false and does not remove the key, so the map size counts the items
     * toggled at least once. Being a mutableMapOf, it iterates in order of first toggle, which
     * sets the order commitConfigParams validates in.
     */
    private val peopleFlowSettingMap = mutableMapOf<PeopleFlowMonitorCommandKeys, Boolean>()
    /**
     * Same bookkeeping for the five scan items, whose layout bindViews hides.
     */
    private val peopleScanSettingMap = mutableMapOf<PeopleFlowMonitorCommandKeys, Boolean>()

    private lateinit var peopleFlowSettingAllCheckbox: AppCompatCheckBox
    private lateinit var statisticalTimeEdit: AppCompatEditText
    private lateinit var statisticalTimeCleanBtn: AppCompatImageView
    private lateinit var statisticalTimeCheckbox: AppCompatCheckBox
    private lateinit var verticalHeightEdit: AppCompatEditText
    private lateinit var verticalHeightCleanBtn: AppCompatImageView
    private lateinit var verticalHeightCheckbox: AppCompatCheckBox
    private lateinit var xForwardRangeEdit: AppCompatEditText
    private lateinit var xForwardRangeCleanBtn: AppCompatImageView
    private lateinit var xForwardRangeCheckbox: AppCompatCheckBox
    private lateinit var xNegativeRangeEdit: AppCompatEditText
    private lateinit var xNegativeRangeCleanBtn: AppCompatImageView
    private lateinit var xNegativeRangeCheckbox: AppCompatCheckBox
    private lateinit var yForwardRangeEdit: AppCompatEditText
    private lateinit var yForwardRangeCleanBtn: AppCompatImageView
    private lateinit var yForwardRangeCheckbox: AppCompatCheckBox
    private lateinit var yNegativeRangeEdit: AppCompatEditText
    private lateinit var yNegativeRangeCleanBtn: AppCompatImageView
    private lateinit var yNegativeRangeCheckbox: AppCompatCheckBox
    private lateinit var confirmBtn: AppCompatTextView

    private lateinit var peopleScanSettingLayoutView: LinearLayout
    private lateinit var peopleScanSettingAllCheckbox: AppCompatCheckBox
    private lateinit var scanXForwardEdit: AppCompatEditText
    private lateinit var scanXForwardCleanBtn: AppCompatImageView
    private lateinit var scanXForwardCheckbox: AppCompatCheckBox
    private lateinit var scanXNegativeEdit: AppCompatEditText
    private lateinit var scanXNegativeCleanBtn: AppCompatImageView
    private lateinit var scanXNegativeCheckbox: AppCompatCheckBox
    private lateinit var scanYForwardEdit: AppCompatEditText
    private lateinit var scanYForwardCleanBtn: AppCompatImageView
    private lateinit var scanYForwardCheckbox: AppCompatCheckBox
    private lateinit var scanYNegativeEdit: AppCompatEditText
    private lateinit var scanYNegativeCleanBtn: AppCompatImageView
    private lateinit var scanYNegativeCheckbox: AppCompatCheckBox
    private lateinit var scanHeightEdit: AppCompatEditText
    private lateinit var scanHeightCleanBtn: AppCompatImageView
    private lateinit var scanHeightCheckbox: AppCompatCheckBox

    /**
     * Kept so onDestroy can dismiss the confirmation dialog if it is still showing.
     */
    private var configTipDialog: CustomDialog? = null

    /**
     * Activity-scoped view model that holds the BLE manager, the connection LiveData and the
     * suspend-style radar queries used here.
     */
    private val viewModel: RadarConnectViewModel by viewModels()

    /**
     * Only Disconnect acts; the other states are just logged. Setting RESULT_OK before finish lets
     * the caller tell that the screen closed and react to it.
     */
    private val connectionStateObserver = Observer<MSensorConnectionState> { state ->
        when(state){
            MSensorConnectionState.Connecting -> Log.e("connectionListener", "ConnectionState.Connecting")

            MSensorConnectionState.Connected -> Log.e("connectionListener", "ConnectionState.Connected")

            MSensorConnectionState.ConnectComplete -> Log.e("connectionListener", "ConnectionState.Connect_Complete")

            // Finishing triggers onDestroy, which removes this observer and clears any dialogs.
            MSensorConnectionState.Disconnect -> {
                Log.e("connectionListener", "ConnectionState.Disconnect")
                setResult(RESULT_OK)
                finish()
            }

            else -> {}
        }
    }

    /**
     * One click handler for every clear button and for the confirm button, switched on view id.
     * Clearing a field with setText("") also fires its ClearButtonWatcher, which hides the clear
     * button again.
     */
    private val cleanClickListener = View.OnClickListener { v: View? ->
        when (v?.id) {
            R.id.statistical_time_clean -> statisticalTimeEdit.setText("")
            R.id.vertical_height_clean -> verticalHeightEdit.setText("")
            R.id.x_forward_range_clean -> xForwardRangeEdit.setText("")
            R.id.x_negative_range_clean -> xNegativeRangeEdit.setText("")
            R.id.y_forward_range_clean -> yForwardRangeEdit.setText("")
            R.id.y_negative_range_clean -> yNegativeRangeEdit.setText("")

            R.id.scan_x_forward_clean -> scanXForwardEdit.setText("")
            R.id.scan_x_negative_clean -> scanXNegativeEdit.setText("")
            R.id.scan_y_forward_clean -> scanYForwardEdit.setText("")
            R.id.scan_y_negative_clean -> scanYNegativeEdit.setText("")
            R.id.scan_height_clean -> scanHeightEdit.setText("")

            // The confirm button only opens the confirmation dialog; parameters are sent only from
            // that dialog's positive action.
            R.id.config_btn -> showConfigTipDialog()
            else -> {}
        }
    }
    /**
     * One listener for all checkboxes. A master box copies its state to its children, and each
     * child records its state in its map and then recomputes the master.
     */
    private val checkChangeListener =
        CompoundButton.OnCheckedChangeListener { buttonView: CompoundButton?, isChecked: Boolean ->
            when (buttonView?.id) {
                // Setting a child calls this listener again only when that child's state really
                // changes, because CompoundButton notifies only then. Trace for checking the
                // master with an empty map: the first child stores true, the recompute sees size 1
                // and quietly unchecks the master, and the loop goes on with the captured
                // isChecked true. After the sixth child the map holds six true values, so the
                // master ends checked.
                R.id.people_flow_params_all_check_box -> {
                    statisticalTimeCheckbox.isChecked = isChecked
                    verticalHeightCheckbox.isChecked = isChecked
                    xForwardRangeCheckbox.isChecked = isChecked
                    xNegativeRangeCheckbox.isChecked = isChecked
                    yForwardRangeCheckbox.isChecked = isChecked
                    yNegativeRangeCheckbox.isChecked = isChecked
                }

                // Each child branch writes its own command key, so the map later drives which
                // fields commitConfigParams reads and sends.
                R.id.statistical_time_check_box -> {
                    peopleFlowSettingMap[PeopleFlowMonitorCommandKeys.HEAT_TIME] = isChecked
                    updatePeopleFlowAllCheckbox()
                }

                R.id.vertical_height_check_box -> {
                    peopleFlowSettingMap[PeopleFlowMonitorCommandKeys.VERTICAL_HEIGHT] = isChecked
                    updatePeopleFlowAllCheckbox()
                }

                R.id.x_forward_range_check_box -> {
                    peopleFlowSettingMap[PeopleFlowMonitorCommandKeys.XPOSI] = isChecked
                    updatePeopleFlowAllCheckbox()
                }

                R.id.x_negative_range_check_box -> {
                    peopleFlowSettingMap[PeopleFlowMonitorCommandKeys.XNEGA] = isChecked
                    updatePeopleFlowAllCheckbox()
                }

                R.id.y_forward_range_check_box -> {
                    peopleFlowSettingMap[PeopleFlowMonitorCommandKeys.YPOSI] = isChecked
                    updatePeopleFlowAllCheckbox()
                }

                R.id.y_negative_range_check_box -> {
                    peopleFlowSettingMap[PeopleFlowMonitorCommandKeys.YNEGA] = isChecked
                    updatePeopleFlowAllCheckbox()
                }

                // Scan counterpart of the people-flow master box, over five children.
                R.id.people_scan_setting_all_check_box -> {
                    scanXForwardCheckbox.isChecked = isChecked
                    scanXNegativeCheckbox.isChecked = isChecked
                    scanYForwardCheckbox.isChecked = isChecked
                    scanYNegativeCheckbox.isChecked = isChecked
                    scanHeightCheckbox.isChecked = isChecked
                }

                R.id.scan_x_forward_check_box -> {
                    peopleScanSettingMap[PeopleFlowMonitorCommandKeys.SCAN_XPOSI] = isChecked
                    updatePeopleScanAllCheckbox()
                }

                R.id.scan_x_negative_check_box -> {
                    peopleScanSettingMap[PeopleFlowMonitorCommandKeys.SCAN_XNEGA] = isChecked
                    updatePeopleScanAllCheckbox()
                }

                R.id.scan_y_forward_check_box -> {
                    peopleScanSettingMap[PeopleFlowMonitorCommandKeys.SCAN_YPOSI] = isChecked
                    updatePeopleScanAllCheckbox()
                }

                R.id.scan_y_negative_check_box -> {
                    peopleScanSettingMap[PeopleFlowMonitorCommandKeys.SCAN_YNEGA] = isChecked
                    updatePeopleScanAllCheckbox()
                }

                R.id.scan_height_check_box -> {
                    peopleScanSettingMap[PeopleFlowMonitorCommandKeys.SCAN_HEIGHT] = isChecked
                    updatePeopleScanAllCheckbox()
                }
            }
        }

    /**
     * Computes the master box state from the map. All values must be true and all six keys must be
     * present. Example: five boxes checked and the sixth never touched gives size 5, so the master
     * stays unchecked.
     */
    private fun updatePeopleFlowAllCheckbox() {
        var allSelected = true
        for ((_, value) in peopleFlowSettingMap) {
            if (!value) {
                allSelected = false
            }
        }
        // The listener is detached around the assignment so that changing the master does not run
        // its own branch. Otherwise unchecking one child would uncheck the master, and the master
        // branch would then uncheck every other child.
        peopleFlowSettingAllCheckbox.setOnCheckedChangeListener(null)
        peopleFlowSettingAllCheckbox.isChecked = (allSelected && peopleFlowSettingMap.size == 6)
        peopleFlowSettingAllCheckbox.setOnCheckedChangeListener(checkChangeListener)
    }

    /**
     * Same rule as updatePeopleFlowAllCheckbox, but the scan master needs all five scan keys
     * present and true.
     */
    private fun updatePeopleScanAllCheckbox() {
        var allSelected = true
        for ((_, value) in peopleScanSettingMap) {
            if (!value) {
                allSelected = false
            }
        }
        peopleScanSettingAllCheckbox.setOnCheckedChangeListener(null)
        peopleScanSettingAllCheckbox.isChecked = (allSelected && peopleScanSettingMap.size == 5)
        peopleScanSettingAllCheckbox.setOnCheckedChangeListener(checkChangeListener)
    }

    /**
     * Validates every checked people-flow field in map order and returns at the first problem,
     * showing a specific toast. It then sends the collected key-to-Int map and, on success, copies
     * the sent boundaries into the cached configuration. Unchecked fields are neither validated
     * nor sent. The text is read once up front, so the coroutine uses the same strings that were
     * validated.
     */
    private fun commitConfigParams() {
        val st = statisticalTimeEdit.text.toString().trim()
        val vh = verticalHeightEdit.text.toString().trim()
        val xForwardRange = xForwardRangeEdit.text.toString().trim()
        val xNegativeRange = xNegativeRangeEdit.text.toString().trim()
        val yForwardRange = yForwardRangeEdit.text.toString().trim()
        val yNegativeRange = yNegativeRangeEdit.text.toString().trim()

        // Input that toInt cannot parse, such as "-" or "1.5", throws here, and the catch
        // shows the failure message and sends nothing.
        try {
            // Holds only the values that passed validation, keyed by command, and it is the exact
            // payload handed to the view model.
            val commitConfigurationParams = mutableMapOf<PeopleFlowMonitorCommandKeys, Any>()
            // Only people-flow keys are read here. A false value means the box was checked and
            // then cleared, so it is skipped.
            for ((key, value) in peopleFlowSettingMap) {
                if (value) {
                    when (key) {
                        // Accepted statistical time is 10 to 999 inclusive. Example: "5" fails the
                        // range check and shows the range toast, while "120" is stored as 120.
                        PeopleFlowMonitorCommandKeys.HEAT_TIME -> if (st.isBlank()) {
                            ToastUtil.showToast(getString(R.string.statistical_time_cannot_null))
                            return
                        } else if (st.toInt() < 10 || st.toInt() > 999) {
                            ToastUtil.showToast(getString(R.string.statistical_time_range))
                            return
                        } else {
                            commitConfigurationParams[PeopleFlowMonitorCommandKeys.HEAT_TIME] = st.toInt()
                        }

                        // Accepted vertical height is 50 to 500 inclusive.
                        PeopleFlowMonitorCommandKeys.VERTICAL_HEIGHT -> if (vh.isBlank()) {
                            ToastUtil.showToast(getString(R.string.vertical_height_cannot_null))
                            return
                        } else if (vh.toInt() < 50 || vh.toInt() > 500) {
                            ToastUtil.showToast(getString(R.string.vertical_height_range))
                            return
                        } else {
                            commitConfigurationParams[PeopleFlowMonitorCommandKeys.VERTICAL_HEIGHT] = vh.toInt()
                        }

                        // Accepted positive X bound is -100 to 300. It must also be strictly
                        // greater than the negative X bound.
                        PeopleFlowMonitorCommandKeys.XPOSI -> if (xForwardRange.isBlank()) {
                            ToastUtil.showToast(getString(R.string.x_forward_range_cannot_null))
                            return
                        } else if (xForwardRange.toInt() < -100 || xForwardRange.toInt() > 300) {
                            ToastUtil.showToast(getString(R.string.x_forward_range_range))
                            return
                        } else {
                            // The negative bound used for comparison is the typed one when its box
                            // is checked, otherwise the cached xboundaryN, or 0 with no cache.
                            // Example: typed forward 50 with a checked negative of 60 is rejected
                            // because 60 >= 50. With the negative side unchecked and a cached
                            // xboundaryN of -80, a forward of -90 is rejected because -90 <= -80.
                            if (peopleFlowSettingMap.containsKey(PeopleFlowMonitorCommandKeys.XNEGA)) {
                                if (java.lang.Boolean.TRUE == peopleFlowSettingMap[PeopleFlowMonitorCommandKeys.XNEGA]) {
                                    // If the negative field is blank here, toInt throws before the
                                    // XNEGA entry is reached. The catch then shows the generic
                                    // failure toast instead of the blank-field toast.
                                    if (xNegativeRange.toInt() >= xForwardRange.toInt()) {
                                        ToastUtil.showToast(getString(R.string.x_forward_range_range2))
                                        return
                                    }
                                } else if (xForwardRange.toInt() <= (radarPeopleFlowConfiguration?.xboundaryN ?: 0)) {
                                    ToastUtil.showToast(getString(R.string.x_forward_range_range2))
                                    return
                                }
                            } else if (xForwardRange.toInt() <= (radarPeopleFlowConfiguration?.xboundaryN ?: 0)) {
                                ToastUtil.showToast(getString(R.string.x_forward_range_range2))
                                return
                            }
                            // The forward value is stored only after both the range check and the
                            // cross-check pass.
                            commitConfigurationParams[PeopleFlowMonitorCommandKeys.XPOSI] = xForwardRange.toInt()
                        }

                        // Accepted negative X bound is -300 to 100. This mirrors the XPOSI rule
                        // from the other side: it must be below the typed forward bound when that
                        // is checked, otherwise below the cached xboundaryP (or 0).
                        PeopleFlowMonitorCommandKeys.XNEGA -> if (xNegativeRange.isBlank()) {
                            ToastUtil.showToast(getString(R.string.x_negative_range_cannot_null))
                            return
                        } else if (xNegativeRange.toInt() < -300 || xNegativeRange.toInt() > 100) {
                            ToastUtil.showToast(getString(R.string.x_negative_range_range))
                            return
                        } else {
                            // If XPOSI is checked with a blank field, the forward toInt below
                            // throws, and the catch shows the generic failure toast.
                            if (peopleFlowSettingMap.containsKey(PeopleFlowMonitorCommandKeys.XPOSI)) {
                                if (java.lang.Boolean.TRUE == peopleFlowSettingMap[PeopleFlowMonitorCommandKeys.XPOSI]) {
                                    if (xNegativeRange.toInt() >= xForwardRange.toInt()) {
                                        ToastUtil.showToast(getString(R.string.x_negative_range_range2))
                                        return
                                    }
                                } else if (xNegativeRange.toInt() >= (radarPeopleFlowConfiguration?.xboundaryP ?: 0)) {
                                    ToastUtil.showToast(getString(R.string.x_negative_range_range2))
                                    return
                                }
                            } else if (xNegativeRange.toInt() >= (radarPeopleFlowConfiguration?.xboundaryP ?: 0)) {
                                ToastUtil.showToast(getString(R.string.x_negative_range_range2))
                                return
                            }
                            // Reached only when the negative bound is strictly less than the
                            // forward bound it was compared with.
                            commitConfigurationParams[PeopleFlowMonitorCommandKeys.XNEGA] = xNegativeRange.toInt()
                        }

                        // Y uses the same rules as X: forward is -100 to 300, and it must be
                        // greater than the typed negative Y or the cached yboundaryN (0 without a
                        // cache).
                        PeopleFlowMonitorCommandKeys.YPOSI -> if (yForwardRange.isBlank()) {
                            ToastUtil.showToast(getString(R.string.y_forward_range_cannot_null))
                            return
                        } else if (yForwardRange.toInt() < -100 || yForwardRange.toInt() > 300) {
                            ToastUtil.showToast(getString(R.string.y_forward_range_range))
                            return
                        } else {
                            if (peopleFlowSettingMap.containsKey(PeopleFlowMonitorCommandKeys.YNEGA)) {
                                if (java.lang.Boolean.TRUE == peopleFlowSettingMap[PeopleFlowMonitorCommandKeys.YNEGA]) {
                                    if (yNegativeRange.toInt() >= yForwardRange.toInt()) {
                                        ToastUtil.showToast(getString(R.string.y_forward_range_range2))
                                        return
                                    }
                                } else if (yForwardRange.toInt() <= (radarPeopleFlowConfiguration?.yboundaryN ?: 0)) {
                                    ToastUtil.showToast(getString(R.string.y_forward_range_range2))
                                    return
                                }
                            } else if (yForwardRange.toInt() <= (radarPeopleFlowConfiguration?.yboundaryN ?: 0)) {
                                ToastUtil.showToast(getString(R.string.y_forward_range_range2))
                                return
                            }
                            commitConfigurationParams[PeopleFlowMonitorCommandKeys.YPOSI] = yForwardRange.toInt()
                        }

                        // Negative Y is -300 to 100, and it must be below the typed forward Y or
                        // the cached yboundaryP (0 without a cache).
                        PeopleFlowMonitorCommandKeys.YNEGA -> if (yNegativeRange.isBlank()) {
                            ToastUtil.showToast(getString(R.string.y_negative_range_cannot_null))
                            return
                        } else if (yNegativeRange.toInt() < -300 || yNegativeRange.toInt() > 100) {
                            ToastUtil.showToast(getString(R.string.y_negative_range_range))
                            return
                        } else {
                            if (peopleFlowSettingMap.containsKey(PeopleFlowMonitorCommandKeys.YPOSI)) {
                                if (java.lang.Boolean.TRUE == peopleFlowSettingMap[PeopleFlowMonitorCommandKeys.YPOSI]) {
                                    if (yNegativeRange.toInt() >= yForwardRange.toInt()) {
                                        ToastUtil.showToast(getString(R.string.y_negative_range_range2))
                                        return
                                    }
                                } else if (yNegativeRange.toInt() >= (radarPeopleFlowConfiguration?.yboundaryP ?: 0)) {
                                    ToastUtil.showToast(getString(R.string.y_negative_range_range2))
                                    return
                                }
                            } else if (yNegativeRange.toInt() >= (radarPeopleFlowConfiguration?.yboundaryP ?: 0)) {
                                ToastUtil.showToast(getString(R.string.y_negative_range_range2))
                                return
                            }
                            commitConfigurationParams[PeopleFlowMonitorCommandKeys.YNEGA] = yNegativeRange.toInt()
                        }

                        else -> {}
                    }
                }
            }

            // Empty when no box is checked, or when every toggled box was unchecked again. Nothing
            // is sent in that case.
            if(commitConfigurationParams.size == 0){
                ToastUtil.showToast(getString(R.string.select_item))
                return
            }

            // The try around this block covers only the code that runs before launch returns. An
            // exception thrown inside the coroutine body is not caught by it. Running on Main
            // keeps the wait dialog and the toasts on the UI thread.
            lifecycleScope.launch(Dispatchers.Main) {
                WaitDialogHelper.show()
                // Suspends until the view model reports whether the device accepted the
                // configuration. The wait dialog stays up for the whole time.
                val state: Boolean = viewModel.setRadarPeopleFlowMonitorConfiguration(commitConfigurationParams)
                WaitDialogHelper.dismiss()
                if (state) {
                    // Only the sent boundaries are written back, so later commits that leave one
                    // side unchecked compare against what the device now has. With no cached
                    // configuration nothing is stored, and those comparisons keep using 0.
                    if (radarPeopleFlowConfiguration != null) {
                        if (peopleFlowSettingMap.containsKey(PeopleFlowMonitorCommandKeys.XPOSI)) {
                            if (java.lang.Boolean.TRUE == peopleFlowSettingMap[PeopleFlowMonitorCommandKeys.XPOSI]) {
                                radarPeopleFlowConfiguration!!.xboundaryP = xForwardRange.toInt()
                            }
                        }
                        if (peopleFlowSettingMap.containsKey(PeopleFlowMonitorCommandKeys.XNEGA)) {
                            if (java.lang.Boolean.TRUE == peopleFlowSettingMap[PeopleFlowMonitorCommandKeys.XNEGA]) {
                                radarPeopleFlowConfiguration!!.xboundaryN = xNegativeRange.toInt()
                            }
                        }
                        if (peopleFlowSettingMap.containsKey(PeopleFlowMonitorCommandKeys.YPOSI)) {
                            if (java.lang.Boolean.TRUE == peopleFlowSettingMap[PeopleFlowMonitorCommandKeys.YPOSI]) {
                                radarPeopleFlowConfiguration!!.yboundaryP = yForwardRange.toInt()
                            }
                        }
                        if (peopleFlowSettingMap.containsKey(PeopleFlowMonitorCommandKeys.YNEGA)) {
                            if (java.lang.Boolean.TRUE == peopleFlowSettingMap[PeopleFlowMonitorCommandKeys.YNEGA]) {
                                radarPeopleFlowConfiguration!!.yboundaryN = yNegativeRange.toInt()
                            }
                        }
                    }
                    // Success and failure messages here use ToastUtils, while the validation
                    // messages above use ToastUtil.
                    ToastUtils.showShort(getString(R.string.config_success))
                } else {
                    ToastUtils.showShort(getString(R.string.config_fail))
                }
            }
        } catch (e: Exception) {
            // Reached when toInt rejects text that passed isBlank. A blank partner field read
            // during a cross-check also ends up here.
            ToastUtils.showShort(getString(R.string.config_fail))
        }
    }

    /**
     * getStringExtra returns null when the extra is absent, so macAddress can be set to null.
     */
    private fun readMacAddress() {
        val intent = intent
        if (intent != null) {
            viewModel.macAddress = intent.getStringExtra("mac_key")
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_set_radar_people_flow_parameters
    }

    /**
     * bindViews must run before bindListeners and before the query, because the lateinit views
     * throw if they are used before assignment. readMacAddress runs before the query starts, so
     * the address is already on the view model when it launches.
     */
    override fun onViewsReady() {
        super.onViewsReady()
        initToolbar()
        bindViews()
        bindListeners()
        readMacAddress()
        observeConnectionState()
        queryRadarFirmwareSensorType()
    }
    /**
     * The scan section is hidden here. Its views are still bound, because bindListeners and
     * ClearButtonWatcher use them.
     */
    private fun bindViews() {
        peopleFlowSettingAllCheckbox = findViewById(R.id.people_flow_params_all_check_box)
        statisticalTimeEdit = findViewById(R.id.statistical_time_edit)
        statisticalTimeCleanBtn = findViewById(R.id.statistical_time_clean)
        statisticalTimeCheckbox = findViewById(R.id.statistical_time_check_box)
        verticalHeightEdit = findViewById(R.id.vertical_height_edit)
        verticalHeightCleanBtn = findViewById(R.id.vertical_height_clean)
        verticalHeightCheckbox = findViewById(R.id.vertical_height_check_box)
        xForwardRangeEdit = findViewById(R.id.x_forward_range_edit)
        xForwardRangeCleanBtn = findViewById(R.id.x_forward_range_clean)
        xForwardRangeCheckbox = findViewById(R.id.x_forward_range_check_box)
        xNegativeRangeEdit = findViewById(R.id.x_negative_range_edit)
        xNegativeRangeCleanBtn = findViewById(R.id.x_negative_range_clean)
        xNegativeRangeCheckbox = findViewById(R.id.x_negative_range_check_box)
        yForwardRangeEdit = findViewById(R.id.y_forward_range_edit)
        yForwardRangeCleanBtn = findViewById(R.id.y_forward_range_clean)
        yForwardRangeCheckbox = findViewById(R.id.y_forward_range_check_box)
        yNegativeRangeEdit = findViewById(R.id.y_negative_range_edit)
        yNegativeRangeCleanBtn = findViewById(R.id.y_negative_range_clean)
        yNegativeRangeCheckbox = findViewById(R.id.y_negative_range_check_box)

        peopleScanSettingLayoutView = findViewById(R.id.people_scan_setting_layout)
        peopleScanSettingLayoutView.visibility =
            View.GONE
        peopleScanSettingAllCheckbox = findViewById(R.id.people_scan_setting_all_check_box)
        scanXForwardEdit = findViewById(R.id.scan_x_forward_edit)
        scanXForwardCleanBtn = findViewById(R.id.scan_x_forward_clean)
        scanXForwardCheckbox = findViewById(R.id.scan_x_forward_check_box)
        scanXNegativeEdit = findViewById(R.id.scan_x_negative_edit)
        scanXNegativeCleanBtn = findViewById(R.id.scan_x_negative_clean)
        scanXNegativeCheckbox = findViewById(R.id.scan_x_negative_check_box)
        scanYForwardEdit = findViewById(R.id.scan_y_forward_edit)
        scanYForwardCleanBtn = findViewById(R.id.scan_y_forward_clean)
        scanYForwardCheckbox = findViewById(R.id.scan_y_forward_check_box)
        scanYNegativeEdit = findViewById(R.id.scan_y_negative_edit)
        scanYNegativeCleanBtn = findViewById(R.id.scan_y_negative_clean)
        scanYNegativeCheckbox = findViewById(R.id.scan_y_negative_check_box)
        scanHeightEdit = findViewById(R.id.scan_height_edit)
        scanHeightCleanBtn = findViewById(R.id.scan_height_clean)
        scanHeightCheckbox = findViewById(R.id.scan_height_check_box)
        confirmBtn = findViewById(R.id.config_btn)
    }

    private fun initToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)

        val tvTitle: TextView = findViewById(R.id.tv_title)
        tvTitle.text = getString(R.string.set_radar_params)

        setupToolbar(toolbar)
    }

    /**
     * Every checkbox shares checkChangeListener and every clear button shares cleanClickListener.
     * Each edit field gets its own ClearButtonWatcher, keyed by the field's id.
     */
    private fun bindListeners() {
        peopleFlowSettingAllCheckbox.setOnCheckedChangeListener(checkChangeListener)
        statisticalTimeCheckbox.setOnCheckedChangeListener(checkChangeListener)
        verticalHeightCheckbox.setOnCheckedChangeListener(checkChangeListener)
        xForwardRangeCheckbox.setOnCheckedChangeListener(checkChangeListener)
        xNegativeRangeCheckbox.setOnCheckedChangeListener(checkChangeListener)
        yForwardRangeCheckbox.setOnCheckedChangeListener(checkChangeListener)
        yNegativeRangeCheckbox.setOnCheckedChangeListener(checkChangeListener)
        statisticalTimeCleanBtn.setOnClickListener(cleanClickListener)
        verticalHeightCleanBtn.setOnClickListener(cleanClickListener)
        xForwardRangeCleanBtn.setOnClickListener(cleanClickListener)
        xNegativeRangeCleanBtn.setOnClickListener(cleanClickListener)
        yForwardRangeCleanBtn.setOnClickListener(cleanClickListener)
        yNegativeRangeCleanBtn.setOnClickListener(cleanClickListener)
        confirmBtn.setOnClickListener(cleanClickListener)
        statisticalTimeEdit.addTextChangedListener(ClearButtonWatcher(statisticalTimeEdit))
        verticalHeightEdit.addTextChangedListener(ClearButtonWatcher(verticalHeightEdit))
        xForwardRangeEdit.addTextChangedListener(ClearButtonWatcher(xForwardRangeEdit))
        xNegativeRangeEdit.addTextChangedListener(ClearButtonWatcher(xNegativeRangeEdit))
        yForwardRangeEdit.addTextChangedListener(ClearButtonWatcher(yForwardRangeEdit))
        yNegativeRangeEdit.addTextChangedListener(ClearButtonWatcher(yNegativeRangeEdit))

        peopleScanSettingAllCheckbox.setOnCheckedChangeListener(checkChangeListener)
        scanXForwardCheckbox.setOnCheckedChangeListener(checkChangeListener)
        scanXNegativeCheckbox.setOnCheckedChangeListener(checkChangeListener)
        scanYForwardCheckbox.setOnCheckedChangeListener(checkChangeListener)
        scanYNegativeCheckbox.setOnCheckedChangeListener(checkChangeListener)
        scanHeightCheckbox.setOnCheckedChangeListener(checkChangeListener)
        scanXForwardCleanBtn.setOnClickListener(cleanClickListener)
        scanXNegativeCleanBtn.setOnClickListener(cleanClickListener)
        scanYForwardCleanBtn.setOnClickListener(cleanClickListener)
        scanYNegativeCleanBtn.setOnClickListener(cleanClickListener)
        scanHeightCleanBtn.setOnClickListener(cleanClickListener)
        scanXForwardEdit.addTextChangedListener(
            ClearButtonWatcher(
                scanXForwardEdit
            )
        )
        scanXNegativeEdit.addTextChangedListener(
            ClearButtonWatcher(
                scanXNegativeEdit
            )
        )
        scanYForwardEdit.addTextChangedListener(
            ClearButtonWatcher(
                scanYForwardEdit
            )
        )
        scanYNegativeEdit.addTextChangedListener(
            ClearButtonWatcher(
                scanYNegativeEdit
            )
        )
        scanHeightEdit.addTextChangedListener(ClearButtonWatcher(scanHeightEdit))
        confirmBtn.setOnClickListener(cleanClickListener)
    }

    /**
     * Routes BLE connection callbacks into the view model's listener, whose state LiveData is
     * observed with this activity as lifecycle owner.
     */
    private fun observeConnectionState() {
        // 设置连接状态监听
        viewModel.bleManager.setOnConnStateListener(viewModel.connectionListener)
        viewModel.connectionState.observe(this, connectionStateObserver)
    }
    /**
     * Fills the six people-flow fields from the device, and for the people-flow firmware type it
     * caches the configuration used by the bound cross-checks. For a null result or any other
     * firmware type, the fields stay as they were and the cache stays null.
     */
    private fun queryRadarFirmwareSensorType() {
        lifecycleScope.launch(Dispatchers.Main) {
            WaitDialogHelper.show()
            val sensor = viewModel.queryRadarFirmwareSensorType()
            WaitDialogHelper.dismiss()

            if (sensor != null) {
                when (sensor.getRadarFirmwareType()) {
                    RadarFirmwareType.PEOPLE_FLOW_MONITORING_FRAME -> {
                        // Stored before the fields are filled, so validation compares against the
                        // device values even if the user edits the text.
                        this@SetRadarPeopleFlowParametersActivity.radarPeopleFlowConfiguration = sensor.radarPeopleFlowMonitorParametersConfiguration

                        val configuration = sensor.radarPeopleFlowMonitorParametersConfiguration
                        if(configuration != null) {
                            // setText fires the field's ClearButtonWatcher, which shows its clear
                            // button. setSelection moves the cursor to the end of the new text.
                            statisticalTimeEdit.setText(configuration.heart_Time.toString())
                            statisticalTimeEdit.setSelection(statisticalTimeEdit.text.toString().length)

                            verticalHeightEdit.setText(configuration.height.toString())
                            verticalHeightEdit.setSelection(verticalHeightEdit.text.toString().length)

                            xForwardRangeEdit.setText(configuration.xboundaryP.toString())
                            xForwardRangeEdit.setSelection(xForwardRangeEdit.text.toString().length)

                            xNegativeRangeEdit.setText(configuration.xboundaryN.toString())
                            xNegativeRangeEdit.setSelection(xNegativeRangeEdit.text.toString().length)

                            yForwardRangeEdit.setText(configuration.yboundaryP.toString())
                            yForwardRangeEdit.setSelection(yForwardRangeEdit.text.toString().length)

                            yNegativeRangeEdit.setText(configuration.yboundaryN.toString())
                            yNegativeRangeEdit.setSelection(yNegativeRangeEdit.text.toString().length)
                        }
                    }

                    else -> {}
                }
            }
        }
    }

    /**
     * Called from onDestroy to detach the observer explicitly.
     */
    private fun removeConnectionObserver(){
        viewModel.connectionState.removeObserver(connectionStateObserver)
    }
    /**
     * Shows a field's clear button while the field has text and hides it when the text is empty.
     * It picks the button by the watched view's id. Only onTextChanged does any work.
     */
    inner class ClearButtonWatcher(private val view: View) :
        TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            when (view.id) {
                R.id.statistical_time_edit -> statisticalTimeCleanBtn.setVisibility(
                    if ((s.toString().isEmpty())) View.GONE else View.VISIBLE
                )

                R.id.vertical_height_edit -> verticalHeightCleanBtn.setVisibility(
                    if ((s.toString().isEmpty())) View.GONE else View.VISIBLE
                )

                R.id.x_forward_range_edit -> xForwardRangeCleanBtn.setVisibility(
                    if ((s.toString().isEmpty())) View.GONE else View.VISIBLE
                )

                R.id.x_negative_range_edit -> xNegativeRangeCleanBtn.setVisibility(
                    if ((s.toString().isEmpty())) View.GONE else View.VISIBLE
                )

                R.id.y_forward_range_edit -> yForwardRangeCleanBtn.setVisibility(
                    if ((s.toString().isEmpty())) View.GONE else View.VISIBLE
                )

                R.id.y_negative_range_edit -> yNegativeRangeCleanBtn.setVisibility(
                    if ((s.toString().isEmpty())) View.GONE else View.VISIBLE
                )

                R.id.scan_x_forward_edit -> scanXForwardCleanBtn.setVisibility(
                    if ((s.toString().isEmpty())) View.GONE else View.VISIBLE
                )

                R.id.scan_x_negative_edit -> scanXNegativeCleanBtn.setVisibility(
                    if ((s.toString().isEmpty())) View.GONE else View.VISIBLE
                )

                R.id.scan_y_forward_edit -> scanYForwardCleanBtn.setVisibility(
                    if ((s.toString().isEmpty())) View.GONE else View.VISIBLE
                )
                R.id.scan_y_negative_edit -> scanYNegativeCleanBtn.setVisibility(
                    if ((s.toString().isEmpty())) View.GONE else View.VISIBLE
                )
                R.id.scan_height_edit -> scanHeightCleanBtn.setVisibility(
                    if ((s.toString().isEmpty())) View.GONE else View.VISIBLE
                )
            }
        }

        override fun afterTextChanged(s: Editable?) {
        }
    }

    /**
     * Asks for confirmation before sending. Only the positive action calls commitConfigParams, and
     * it dismisses the dialog first.
     */
    private fun showConfigTipDialog(){
        configTipDialog =  DialogUtil.showCommonDialog(
            this,
            getString(R.string.alarm),
            getString(R.string.config_radar_parameters_message),
            positiveAction = { _, dialog ->
                dialog.dismiss()
                commitConfigParams()
            },
            negativeAction = { dialog -> dialog.dismiss() }
        )
    }
    /**
     * The lifecycleScope coroutines are cancelled at destroy, so a dismiss placed after a suspend
     * call may never run. The wait dialog is closed here for that reason, along with a
     * confirmation dialog that is still showing.
     */
    override fun onDestroy() {
        super.onDestroy()

        removeConnectionObserver()
        WaitDialogHelper.dismiss()
        configTipDialog?.let {
            if(it.isShow()){
                it.dismiss()
            }
        }
    }
}
