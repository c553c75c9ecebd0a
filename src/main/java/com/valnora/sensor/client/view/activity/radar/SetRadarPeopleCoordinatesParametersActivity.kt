/*
 * Lets the user pick which people-coordinate radar parameters to send (a scan range and two-point
 * zones for three doors and three windows) and submits only the picked ones through
 * RadarConnectViewModel. Each item checkbox records its state in commandCheckStates, and the "all"
 * checkbox both sets and mirrors the seven item boxes. The confirm button opens a confirmation
 * dialog whose positive action runs commitConfigParams, which checks the picked items, builds a
 * key-to-value map and sends it in a lifecycle coroutine behind a wait dialog. On start the screen
 * stores a MAC from the intent, listens for connection changes (closing on disconnect) and queries
 * the radar firmware to prefill the current scan range.
 */
package com.valnora.sensor.client.view.activity.radar

import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.ToastUtils
import com.kongzue.dialogx.dialogs.CustomDialog
import com.melrelix.radar.bean.CoordinateBean
import com.melrelix.radar.enums.MSensorConnectionState
import com.melrelix.radar.enums.PeopleCoordinateMonitorCommandKeys
import com.melrelix.radar.frames.RadarFirmwareType
import com.valnora.sensor.client.R
import com.valnora.sensor.client.app.BaseSensorActivity
import com.valnora.sensor.client.util.DialogUtil
import com.valnora.sensor.client.vm.RadarConnectViewModel
import com.valnora.sensor.client.widget.WaitDialogHelper
import app.util.ToastUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Screen state lives in three places: the view fields bound in bindViews, commandCheckStates for
 * which items are selected, and the shared RadarConnectViewModel for the device link and the radar
 * query and configuration calls.
 */
class SetRadarPeopleCoordinatesParametersActivity : BaseSensorActivity() {

    /**
     * Master checkbox: checking or unchecking it sets all seven item boxes, and updateAllCheckbox
     * sets it back to checked only when all seven item boxes are checked.
     */
    private lateinit var allCheckbox: AppCompatCheckBox

    /**
     * Scan range input; on submit it is accepted only as a whole number from 100 to 1000
     * inclusive, and it is prefilled by the firmware query.
     */
    private lateinit var scanRangeEdit: AppCompatEditText
    /**
     * Clear button for scanRangeEdit; ScanRangeTextWatcher keeps it hidden while the field is
     * empty.
     */
    private lateinit var scanRangeCleanBtn: AppCompatImageView
    private lateinit var scanRangeCheckbox: AppCompatCheckBox

    /**
     * Door 1 zone, given as two points (point1 and point2), each with an X and a Y field; every
     * value must be from -3 to 3 with at most one decimal digit.
     */
    private lateinit var door1Point1X1Edit: AppCompatEditText
    private lateinit var door1Point1Y1Edit: AppCompatEditText
    private lateinit var door1Point2X1Edit: AppCompatEditText
    private lateinit var door1Point2Y1Edit: AppCompatEditText
    private lateinit var door1Checkbox: AppCompatCheckBox

    /**
     * Door 2 zone, with the same two-point, four-field layout and limits as door 1.
     */
    private lateinit var door2Point1X1Edit: AppCompatEditText
    private lateinit var door2Point1Y1Edit: AppCompatEditText
    private lateinit var door2Point2X1Edit: AppCompatEditText
    private lateinit var door2Point2Y1Edit: AppCompatEditText
    private lateinit var door2Checkbox: AppCompatCheckBox

    /**
     * Door 3 zone, with the same two-point, four-field layout and limits as door 1.
     */
    private lateinit var door3Point1X1Edit: AppCompatEditText
    private lateinit var door3Point1Y1Edit: AppCompatEditText
    private lateinit var door3Point2X1Edit: AppCompatEditText
    private lateinit var door3Point2Y1Edit: AppCompatEditText
    private lateinit var door3Checkbox: AppCompatCheckBox


    /**
     * Window zones use the same two-point, four-field layout and the same -3 to 3 limits as the
     * doors; window 1 is sent under the WINDOWS1 key.
     */
    private lateinit var window1Point1X1Edit: AppCompatEditText
    private lateinit var window1Point1Y1Edit: AppCompatEditText
    private lateinit var window1Point2X1Edit: AppCompatEditText
    private lateinit var window1Point2Y1Edit: AppCompatEditText
    private lateinit var window1Checkbox: AppCompatCheckBox

    /**
     * Window 2 zone, sent under the WINDOWS2 key.
     */
    private lateinit var window2Point1X1Edit: AppCompatEditText
    private lateinit var window2Point1Y1Edit: AppCompatEditText
    private lateinit var window2Point2X1Edit: AppCompatEditText
    private lateinit var window2Point2Y1Edit: AppCompatEditText
    private lateinit var window2Checkbox: AppCompatCheckBox

    /**
     * Window 3 zone, sent under the WINDOWS3 key.
     */
    private lateinit var window3Point1X1Edit: AppCompatEditText
    private lateinit var window3Point1Y1Edit: AppCompatEditText
    private lateinit var window3Point2X1Edit: AppCompatEditText
    private lateinit var window3Point2Y1Edit: AppCompatEditText
    private lateinit var window3Checkbox: AppCompatCheckBox

    /**
     * Opens the confirmation dialog; nothing is sent until that dialog's positive action runs.
     */
    private lateinit var confirmBtn: AppCompatTextView

    private val viewModel: RadarConnectViewModel by viewModels()
    /**
     * Kept so onDestroy can dismiss a confirmation dialog that is still open.
     */
    private var configTipDialog: CustomDialog? = null


    /**
     * Selection state per item, written only by the seven item checkboxes. A key exists only after
     * its box has changed at least once, and unchecked boxes stay as false entries, so its size
     * counts touched boxes, not checked ones. Being a mutableMapOf, it iterates in first-toggle
     * order, which is the order commitConfigParams checks items in.
     */
    private val commandCheckStates = mutableMapOf<PeopleCoordinateMonitorCommandKeys, Boolean>()
    override fun getLayoutResId(): Int = R.layout.activity_set_radar_people_coordinates_parameters

    /**
     * Sets the title text before handing the toolbar to setupToolbar from the base class.
     */
    private fun initToolbar() {
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        val title: TextView = findViewById(R.id.tv_title)
        title.text = getString(R.string.set_radar_params)
        setupToolbar(toolbar)
    }

    /**
     * Must run before bindListeners and any other use of the lateinit view fields, or the first
     * access throws UninitializedPropertyAccessException.
     */
    private fun bindViews() {
        allCheckbox = findViewById(R.id.all_check_box)

        scanRangeEdit = findViewById(R.id.scan_range_edit)
        scanRangeCleanBtn = findViewById(R.id.scan_range_clean)
        scanRangeCheckbox = findViewById(R.id.scan_range_check_box)

        door1Point1X1Edit = findViewById(R.id.door1_point1_x1_edit)
        door1Point1Y1Edit = findViewById(R.id.door1_point1_y1_edit)
        door1Point2X1Edit = findViewById(R.id.door1_point2_x1_edit)
        door1Point2Y1Edit = findViewById(R.id.door1_point2_y1_edit)
        door1Checkbox = findViewById(R.id.door1_check_box)

        door2Point1X1Edit = findViewById(R.id.door2_point1_x1_edit)
        door2Point1Y1Edit = findViewById(R.id.door2_point1_y1_edit)
        door2Point2X1Edit = findViewById(R.id.door2_point2_x1_edit)
        door2Point2Y1Edit = findViewById(R.id.door2_point2_y1_edit)
        door2Checkbox = findViewById(R.id.door2_check_box)

        door3Point1X1Edit = findViewById(R.id.door3_point1_x1_edit)
        door3Point1Y1Edit = findViewById(R.id.door3_point1_y1_edit)
        door3Point2X1Edit = findViewById(R.id.door3_point2_x1_edit)
        door3Point2Y1Edit = findViewById(R.id.door3_point2_y1_edit)
        door3Checkbox = findViewById(R.id.door3_check_box)

        window1Point1X1Edit = findViewById(R.id.window1_point1_x1_edit)
        window1Point1Y1Edit = findViewById(R.id.window1_point1_y1_edit)
        window1Point2X1Edit = findViewById(R.id.window1_point2_x1_edit)
        window1Point2Y1Edit = findViewById(R.id.window1_point2_y1_edit)
        window1Checkbox = findViewById(R.id.window1_check_box)

        window2Point1X1Edit = findViewById(R.id.window2_point1_x1_edit)
        window2Point1Y1Edit = findViewById(R.id.window2_point1_y1_edit)
        window2Point2X1Edit = findViewById(R.id.window2_point2_x1_edit)
        window2Point2Y1Edit = findViewById(R.id.window2_point2_y1_edit)
        window2Checkbox = findViewById(R.id.window2_check_box)

        window3Point1X1Edit = findViewById(R.id.window3_point1_x1_edit)
        window3Point1Y1Edit = findViewById(R.id.window3_point1_y1_edit)
        window3Point2X1Edit = findViewById(R.id.window3_point2_x1_edit)
        window3Point2Y1Edit = findViewById(R.id.window3_point2_y1_edit)
        window3Checkbox = findViewById(R.id.window3_check_box)

        confirmBtn = findViewById(R.id.config_btn)
    }

    /**
     * All eight checkboxes share one listener and dispatch on view id in onCheckChanged. The
     * listener vals used here are property initializers, set when the object was constructed, so
     * they are non-null by the time onViewsReady calls this.
     */
    private fun bindListeners() {
        allCheckbox.setOnCheckedChangeListener(checkChangeListener)
        scanRangeCheckbox.setOnCheckedChangeListener(checkChangeListener)
        door1Checkbox.setOnCheckedChangeListener(checkChangeListener)
        door2Checkbox.setOnCheckedChangeListener(checkChangeListener)
        door3Checkbox.setOnCheckedChangeListener(checkChangeListener)
        window1Checkbox.setOnCheckedChangeListener(checkChangeListener)
        window2Checkbox.setOnCheckedChangeListener(checkChangeListener)
        window3Checkbox.setOnCheckedChangeListener(checkChangeListener)

        scanRangeCleanBtn.setOnClickListener(handleClick)
        confirmBtn.setOnClickListener(handleClick)

        // The watcher keeps scanRangeEdit so it can match the view id; it only toggles the clear
        // button.
        scanRangeEdit.addTextChangedListener(ScanRangeTextWatcher(scanRangeEdit))
    }

    /**
     * Registers the view model's connectionListener with bleManager, then observes connectionState
     * with this activity as lifecycle owner; unregisterConnectionObserver removes the observer in
     * onDestroy.
     */
    private fun observeConnection() {
        viewModel.bleManager.setOnConnStateListener(viewModel.connectionListener)
        viewModel.connectionState.observe(this, connectionObserver)
    }

    /**
     * Copies the "mac_key" extra into the view model; getStringExtra gives null when the extra is
     * absent, and that null is stored as it is.
     */
    private fun loadMacFromIntent() {
        intent?.let {
            val mac = it.getStringExtra("mac_key")
            viewModel.macAddress = mac
        }
    }

    /**
     * Order matters: views are bound before listeners use them, and the MAC is stored on the view
     * model before observeConnection and queryRadarFirmware run.
     */
    override fun onViewsReady() {
        super.onViewsReady()
        initToolbar()
        bindViews()
        bindListeners()
        loadMacFromIntent()
        observeConnection()
        queryRadarFirmware()
    }

    /**
     * Stops observing connection state and closes both dialogs so neither outlives the activity;
     * dismissing the wait dialog here also covers a query or submit coroutine that lifecycleScope
     * cancels before it reaches its own dismiss.
     */
    override fun onDestroy() {
        super.onDestroy()
        unregisterConnectionObserver()
        WaitDialogHelper.dismiss()
        configTipDialog?.takeIf { it.isShow() }?.dismiss()
    }


    /**
     * Shared click handler: the clear button empties the scan range field, which makes the text
     * watcher hide the button, and the confirm button asks for confirmation; any other id does
     * nothing.
     */
    private fun handleClick(view: View?) {
        if (view?.id == R.id.scan_range_clean) {
            scanRangeEdit.setText("")
        } else if (view?.id == R.id.config_btn) {
            showConfigTipDialog()
        }
    }

    /**
     * Shows a two-button dialog; the positive action dismisses it and then calls
     * commitConfigParams, and the negative action only dismisses. The returned dialog replaces any
     * earlier reference in configTipDialog.
     */
    private fun showConfigTipDialog() {
        configTipDialog = DialogUtil.showCommonDialog(
            context = this@SetRadarPeopleCoordinatesParametersActivity,
            title = getString(R.string.alarm),
            content = getString(R.string.config_radar_parameters_message),
            positiveAction = { _, dialog ->
                dialog.dismiss()
                commitConfigParams()
            },
            negativeAction = {
                it.dismiss()
            }
        )
    }

    /**
     * 提交配置
     */
    private fun commitConfigParams() {
        // All 25 fields are read and trimmed up front, even for unchecked items, so the branches
        // below compare plain strings; leading or trailing spaces never fail the checks.
        val scanRangeValue = scanRangeEdit.text.toString().trim()
        val door1Point1X1Value = door1Point1X1Edit.text.toString().trim()
        val door1Point1Y1Value = door1Point1Y1Edit.text.toString().trim()
        val door1Point2X1Value = door1Point2X1Edit.text.toString().trim()
        val door1Point2Y1Value = door1Point2Y1Edit.text.toString().trim()
        val door2Point1X1Value = door2Point1X1Edit.text.toString().trim()
        val door2Point1Y1Value = door2Point1Y1Edit.text.toString().trim()
        val door2Point2X1Value = door2Point2X1Edit.text.toString().trim()
        val door2Point2Y1Value = door2Point2Y1Edit.text.toString().trim()
        val door3Point1X1Value = door3Point1X1Edit.text.toString().trim()
        val door3Point1Y1Value = door3Point1Y1Edit.text.toString().trim()
        val door3Point2X1Value = door3Point2X1Edit.text.toString().trim()
        val door3Point2Y1Value = door3Point2Y1Edit.text.toString().trim()
        val window1Point1X1Value = window1Point1X1Edit.text.toString().trim()
        val window1Point1Y1Value = window1Point1Y1Edit.text.toString().trim()
        val window1Point2X1Value = window1Point2X1Edit.text.toString().trim()
        val window1Point2Y1Value = window1Point2Y1Edit.text.toString().trim()
        val window2Point1X1Value = window2Point1X1Edit.text.toString().trim()
        val window2Point1Y1Value = window2Point1Y1Edit.text.toString().trim()
        val window2Point2X1Value = window2Point2X1Edit.text.toString().trim()
        val window2Point2Y1Value = window2Point2Y1Edit.text.toString().trim()
        val window3Point1X1Value = window3Point1X1Edit.text.toString().trim()
        val window3Point1Y1Value = window3Point1Y1Edit.text.toString().trim()
        val window3Point2X1Value = window3Point2X1Edit.text.toString().trim()
        val window3Point2Y1Value = window3Point2Y1Edit.text.toString().trim()
        try {
            // Only checked items are checked and sent. The checks stop at the first failure: a
            // checked item with a bad value shows a toast and returns, so nothing is sent and
            // items after it are not looked at.
            val checkedList = commandCheckStates.filterValues { it }
            val map = mutableMapOf<PeopleCoordinateMonitorCommandKeys, Any>()
            for (checked in checkedList) {
                when (checked.key) {
                    PeopleCoordinateMonitorCommandKeys.SCAN_TIME -> {

                    }

                    PeopleCoordinateMonitorCommandKeys.MONITOR_TIME -> {

                    }

                    PeopleCoordinateMonitorCommandKeys.HEAT_TIME -> {

                    }

                    PeopleCoordinateMonitorCommandKeys.SENS -> {

                    }

                    // Example: "250" becomes 250 and is stored; "" shows the empty-value toast;
                    // "99", "1001" or "12a" (toIntOrNull gives null) show the range toast.
                    PeopleCoordinateMonitorCommandKeys.RANGE -> {
                        if (scanRangeValue.isBlank()) {
                            ToastUtil.showToast(getString(R.string.scan_range_cannot_null))
                            return
                        } else {
                            val scanRange = scanRangeValue.toIntOrNull()
                            if (scanRange == null || scanRange < 100 || scanRange > 1000) {
                                ToastUtil.showToast(getString(R.string.scan_range_range))
                                return
                            }
                            map[PeopleCoordinateMonitorCommandKeys.RANGE] = scanRange
                        }
                    }

                    // A zone needs all four of its fields filled; one blank field rejects the
                    // whole zone.
                    PeopleCoordinateMonitorCommandKeys.DOOR1 -> {
                        if (door1Point1X1Value.isBlank() || door1Point1Y1Value.isBlank() || door1Point2X1Value.isBlank() || door1Point2Y1Value.isBlank()
                        ) {
                            ToastUtil.showToast(getString(R.string.coordinate_cannot_null))
                            return
                        } else {
                            // matches requires the whole string to fit: an optional minus, digits,
                            // and at most one decimal digit. "-1.5" and "3" pass; "1.25", ".5" and
                            // "+1" fail and show the range toast. Any string that passes parses
                            // with toFloat.
                            val regex: Regex = "^-?\\d+(\\.\\d)?".toRegex()
                            if (regex.matches(door1Point1X1Value) && regex.matches(door1Point1Y1Value)
                                && regex.matches(door1Point2X1Value) && regex.matches(door1Point2Y1Value)
                            ) {
                                // Bounds are inclusive: -3 and 3.0 pass, 3.1 fails. Example:
                                // point1 (-1.5, 2) and point2 (0.5, 3) pass and become two
                                // CoordinateBean entries.
                                if (door1Point1X1Value.toFloat() < -3 || door1Point1X1Value.toFloat() > 3 || door1Point1Y1Value.toFloat() < -3 || door1Point1Y1Value.toFloat() > 3
                                    || door1Point2X1Value.toFloat() < -3 || door1Point2X1Value.toFloat() > 3 || door1Point2Y1Value.toFloat() < -3 || door1Point2Y1Value.toFloat() > 3
                                ) {
                                    ToastUtil.showToast(getString(R.string.coordinate_range_tips))
                                    return
                                } else {
                                    // The stored value is a two-element list, point1 then point2,
                                    // with each CoordinateBean built from X then Y.
                                    val list: ArrayList<CoordinateBean> = ArrayList()
                                    list.add(CoordinateBean(door1Point1X1Value.toFloat(), door1Point1Y1Value.toFloat()))
                                    list.add(CoordinateBean(door1Point2X1Value.toFloat(), door1Point2Y1Value.toFloat()))
                                    map[PeopleCoordinateMonitorCommandKeys.DOOR1] = list
                                }
                            } else {
                                ToastUtil.showToast(getString(R.string.coordinate_range_tips))
                                return
                            }
                        }
                    }

                    // Same checks and list shape as DOOR1, using the door 2 fields.
                    PeopleCoordinateMonitorCommandKeys.DOOR2 -> {
                        if (door2Point1X1Value.isBlank() || door2Point1Y1Value.isBlank() || door2Point2X1Value.isBlank() || door2Point2Y1Value.isBlank()
                        ) {
                            ToastUtil.showToast(getString(R.string.coordinate_cannot_null))
                            return
                        } else {
                            val regex: Regex = "^-?\\d+(\\.\\d)?".toRegex()
                            if (regex.matches(door2Point1X1Value) && regex.matches(door2Point1Y1Value)
                                && regex.matches(door2Point2X1Value) && regex.matches(door2Point2Y1Value)
                            ) {
                                if (door2Point1X1Value.toFloat() < -3 || door2Point1X1Value.toFloat() > 3 || door2Point1Y1Value.toFloat() < -3 || door2Point1Y1Value.toFloat() > 3
                                    || door2Point2X1Value.toFloat() < -3 || door2Point2X1Value.toFloat() > 3 || door2Point2Y1Value.toFloat() < -3 || door2Point2Y1Value.toFloat() > 3
                                ) {
                                    ToastUtil.showToast(getString(R.string.coordinate_range_tips))
                                    return
                                } else {
                                    val list: ArrayList<CoordinateBean> = ArrayList()
                                    list.add(CoordinateBean(door2Point1X1Value.toFloat(), door2Point1Y1Value.toFloat()))
                                    list.add(CoordinateBean(door2Point2X1Value.toFloat(), door2Point2Y1Value.toFloat()))
                                    map[PeopleCoordinateMonitorCommandKeys.DOOR2] = list
                                }
                            } else {
                                ToastUtil.showToast(getString(R.string.coordinate_range_tips))
                                return
                            }
                        }
                    }

                    // Same checks and list shape as DOOR1, using the door 3 fields.
                    PeopleCoordinateMonitorCommandKeys.DOOR3 -> {
                        if (door3Point1X1Value.isBlank() || door3Point1Y1Value.isBlank() || door3Point2X1Value.isBlank() || door3Point2Y1Value.isBlank()
                        ) {
                            ToastUtil.showToast(getString(R.string.coordinate_cannot_null))
                            return
                        } else {
                            val regex: Regex = "^-?\\d+(\\.\\d)?".toRegex()
                            if (regex.matches(door3Point1X1Value) && regex.matches(door3Point1Y1Value)
                                && regex.matches(door3Point2X1Value) && regex.matches(door3Point2Y1Value)
                            ) {
                                if (door3Point1X1Value.toFloat() < -3 || door3Point1X1Value.toFloat() > 3 || door3Point1Y1Value.toFloat() < -3 || door3Point1Y1Value.toFloat() > 3
                                    || door3Point2X1Value.toFloat() < -3 || door3Point2X1Value.toFloat() > 3 || door3Point2Y1Value.toFloat() < -3 || door3Point2Y1Value.toFloat() > 3
                                ) {
                                    ToastUtil.showToast(getString(R.string.coordinate_range_tips))
                                    return
                                } else {
                                    val list: ArrayList<CoordinateBean> = ArrayList()
                                    list.add(CoordinateBean(door3Point1X1Value.toFloat(), door3Point1Y1Value.toFloat()))
                                    list.add(CoordinateBean(door3Point2X1Value.toFloat(), door3Point2Y1Value.toFloat()))
                                    map[PeopleCoordinateMonitorCommandKeys.DOOR3] = list
                                }
                            } else {
                                ToastUtil.showToast(getString(R.string.coordinate_range_tips))
                                return
                            }
                        }
                    }

                    // Same checks and list shape as the door zones, using the window 1 fields.
                    PeopleCoordinateMonitorCommandKeys.WINDOWS1 -> {
                        if (window1Point1X1Value.isBlank() || window1Point1Y1Value.isBlank() || window1Point2X1Value.isBlank() || window1Point2Y1Value.isBlank()
                        ) {
                            ToastUtil.showToast(getString(R.string.coordinate_cannot_null))
                            return
                        } else {
                            val regex: Regex = "^-?\\d+(\\.\\d)?".toRegex()
                            if (regex.matches(window1Point1X1Value) && regex.matches(window1Point1Y1Value)
                                && regex.matches(window1Point2X1Value) && regex.matches(window1Point2Y1Value)
                            ) {
                                if (window1Point1X1Value.toFloat() < -3 || window1Point1X1Value.toFloat() > 3 || window1Point1Y1Value.toFloat() < -3 || window1Point1Y1Value.toFloat() > 3
                                    || window1Point2X1Value.toFloat() < -3 || window1Point2X1Value.toFloat() > 3 || window1Point2Y1Value.toFloat() < -3 || window1Point2Y1Value.toFloat() > 3
                                ) {
                                    ToastUtil.showToast(getString(R.string.coordinate_range_tips))
                                    return
                                } else {
                                    val list: ArrayList<CoordinateBean> = ArrayList()
                                    list.add(CoordinateBean(window1Point1X1Value.toFloat(), window1Point1Y1Value.toFloat()))
                                    list.add(CoordinateBean(window1Point2X1Value.toFloat(), window1Point2Y1Value.toFloat()))
                                    map[PeopleCoordinateMonitorCommandKeys.WINDOWS1] = list
                                }
                            } else {
                                ToastUtil.showToast(getString(R.string.coordinate_range_tips))
                                return
                            }
                        }
                    }

                    // Same checks and list shape as the door zones, using the window 2 fields.
                    PeopleCoordinateMonitorCommandKeys.WINDOWS2 -> {
                        if (window2Point1X1Value.isBlank() || window2Point1Y1Value.isBlank() || window2Point2X1Value.isBlank() || window2Point2Y1Value.isBlank()
                        ) {
                            ToastUtil.showToast(getString(R.string.coordinate_cannot_null))
                            return
                        } else {
                            val regex: Regex = "^-?\\d+(\\.\\d)?".toRegex()
                            if (regex.matches(window2Point1X1Value) && regex.matches(window2Point1Y1Value)
                                && regex.matches(window2Point2X1Value) && regex.matches(window2Point2Y1Value)
                            ) {
                                if (window2Point1X1Value.toFloat() < -3 || window2Point1X1Value.toFloat() > 3 || window2Point1Y1Value.toFloat() < -3 || window2Point1Y1Value.toFloat() > 3
                                    || window2Point2X1Value.toFloat() < -3 || window2Point2X1Value.toFloat() > 3 || window2Point2Y1Value.toFloat() < -3 || window2Point2Y1Value.toFloat() > 3
                                ) {
                                    ToastUtil.showToast(getString(R.string.coordinate_range_tips))
                                    return
                                } else {
                                    val list: ArrayList<CoordinateBean> = ArrayList()
                                    list.add(CoordinateBean(window2Point1X1Value.toFloat(), window2Point1Y1Value.toFloat()))
                                    list.add(CoordinateBean(window2Point2X1Value.toFloat(), window2Point2Y1Value.toFloat()))
                                    map[PeopleCoordinateMonitorCommandKeys.WINDOWS2] = list
                                }
                            } else {
                                ToastUtil.showToast(getString(R.string.coordinate_range_tips))
                                return
                            }
                        }
                    }

                    // Same checks and list shape as the door zones, using the window 3 fields.
                    PeopleCoordinateMonitorCommandKeys.WINDOWS3 -> {
                        if (window3Point1X1Value.isBlank() || window3Point1Y1Value.isBlank() || window3Point2X1Value.isBlank() || window3Point2Y1Value.isBlank()
                        ) {
                            ToastUtil.showToast(getString(R.string.coordinate_cannot_null))
                            return
                        } else {
                            val regex: Regex = "^-?\\d+(\\.\\d)?".toRegex()
                            if (regex.matches(window3Point1X1Value) && regex.matches(window3Point1Y1Value)
                                && regex.matches(window3Point2X1Value) && regex.matches(window3Point2Y1Value)
                            ) {
                                if (window3Point1X1Value.toFloat() < -3 || window3Point1X1Value.toFloat() > 3 || window3Point1Y1Value.toFloat() < -3 || window3Point1Y1Value.toFloat() > 3
                                    || window3Point2X1Value.toFloat() < -3 || window3Point2X1Value.toFloat() > 3 || window3Point2Y1Value.toFloat() < -3 || window3Point2Y1Value.toFloat() > 3
                                ) {
                                    ToastUtil.showToast(getString(R.string.coordinate_range_tips))
                                    return
                                } else {
                                    val list: ArrayList<CoordinateBean> = ArrayList()
                                    list.add(CoordinateBean(window3Point1X1Value.toFloat(), window3Point1Y1Value.toFloat()))
                                    list.add(CoordinateBean(window3Point2X1Value.toFloat(), window3Point2Y1Value.toFloat()))
                                    map[PeopleCoordinateMonitorCommandKeys.WINDOWS3] = list
                                }
                            } else {
                                ToastUtil.showToast(getString(R.string.coordinate_range_tips))
                                return
                            }
                        }
                    }

                    else -> {}
                }
            }
            // Each selected key either adds an entry or has already returned, so an empty map here
            // means no item was checked.
            if(map.entries.size == 0){
                ToastUtil.showToast(getString(R.string.select_item))
                return
            }
            // Runs on the main thread inside lifecycleScope, so the coroutine is cancelled if the
            // activity is destroyed. The wait dialog covers the configuration call, and its
            // Boolean result picks the success or failure toast; the map holds an Int under RANGE
            // and two-point lists under the zone keys.
            lifecycleScope.launch(Dispatchers.Main) {
                WaitDialogHelper.show()
                val result = viewModel.setRadarPeopleCoordinateMonitorConfiguration(map)
                WaitDialogHelper.dismiss()
                if (result) {
                    ToastUtils.showShort(getString(R.string.config_success))
                } else {
                    ToastUtils.showShort(getString(R.string.config_fail))
                }
            }
        } catch (e: Exception) {

        }

    }

    /**
     * Called once from onViewsReady. It shows the wait dialog around the firmware query, and a
     * null result leaves the screen unchanged.
     */
    private fun queryRadarFirmware() {
        lifecycleScope.launch(Dispatchers.Main) {
            WaitDialogHelper.show()
            val query = viewModel.queryRadarFirmwareSensorType()
            WaitDialogHelper.dismiss()
            query?.let {
                val frames = query.radarFirmwareType
                // Only the people-coordinate frame type prefills anything, and then only the scan
                // range from its stored configuration; the zone fields and checkboxes stay as the
                // layout left them.
                when (frames) {
                    RadarFirmwareType.PEOPLE_FLOW_MONITORING_FRAME -> {

                    }

                    RadarFirmwareType.PEOPLE_COORDINATE_INFOMATION_FRAME -> {
                        val configuration = query.radarPeopleCoordinateMonitorParametersConfiguration
                        configuration?.let {
                            // setText fires ScanRangeTextWatcher, which shows the clear button
                            // when the text is not empty; setSelection then puts the cursor after
                            // the last character.
                            scanRangeEdit.setText(it.range.toString())
                            scanRangeEdit.setSelection(scanRangeEdit.text.toString().length)
                        }

                    }

                    else -> {}

                }
            }
        }
    }


    /**
     * Wraps the handleClick function as a View.OnClickListener so both clickable views share one
     * instance.
     */
    private val handleClick = View.OnClickListener { view ->
        handleClick(view)
    }

    /**
     * Item boxes record their state in commandCheckStates and refresh the master box. The master
     * box instead sets all seven item boxes, and each box that actually changes fires this
     * listener again under its own id, so commandCheckStates is filled through the item branches,
     * not here. A box set to the value it already has does not fire.
     */
    private fun onCheckChanged(button: CompoundButton?, isChecked: Boolean) {
        when (button?.id) {
            // Example of checking "all" from scratch: as each item box turns on, updateAllCheckbox
            // sees fewer than seven entries and sets the master box unchecked with its listener
            // detached; after the seventh, all seven entries are true and it becomes checked
            // again.
            R.id.all_check_box -> {
                scanRangeCheckbox.isChecked = isChecked
                door1Checkbox.isChecked = isChecked
                door2Checkbox.isChecked = isChecked
                door3Checkbox.isChecked = isChecked
                window1Checkbox.isChecked = isChecked
                window2Checkbox.isChecked = isChecked
                window3Checkbox.isChecked = isChecked
            }

            R.id.scan_range_check_box -> {
                commandCheckStates[PeopleCoordinateMonitorCommandKeys.RANGE] = isChecked
                updateAllCheckbox()
            }

            R.id.door1_check_box -> {
                commandCheckStates[PeopleCoordinateMonitorCommandKeys.DOOR1] = isChecked
                updateAllCheckbox()
            }

            R.id.door2_check_box -> {
                commandCheckStates[PeopleCoordinateMonitorCommandKeys.DOOR2] = isChecked
                updateAllCheckbox()
            }

            R.id.door3_check_box -> {
                commandCheckStates[PeopleCoordinateMonitorCommandKeys.DOOR3] = isChecked
                updateAllCheckbox()
            }

            R.id.window1_check_box -> {
                commandCheckStates[PeopleCoordinateMonitorCommandKeys.WINDOWS1] = isChecked
                updateAllCheckbox()
            }

            R.id.window2_check_box -> {
                commandCheckStates[PeopleCoordinateMonitorCommandKeys.WINDOWS2] = isChecked
                updateAllCheckbox()
            }

            R.id.window3_check_box -> {
                commandCheckStates[PeopleCoordinateMonitorCommandKeys.WINDOWS3] = isChecked
                updateAllCheckbox()
            }

            else -> {
            }
        }
    }

    /**
     * A single listener instance, so updateAllCheckbox can detach it and then reattach this same
     * object.
     */
    private val checkChangeListener = CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
        onCheckChanged(buttonView, isChecked)
    }

    /**
     * Works out the master box state from commandCheckStates: any false entry makes allChecked
     * false, and fewer than seven entries also keep the box unchecked.
     */
    private fun updateAllCheckbox() {
        var allChecked = true
        for (entry in commandCheckStates) {
            if (!entry.value) {
                allChecked = false
            }
        }
        // The listener is removed while the master box is set, because its branch would otherwise
        // push the new value to all seven item boxes; for example, unchecking one item would
        // uncheck all the rest.
        allCheckbox.setOnCheckedChangeListener(null)
        // checked only when all seven item checkboxes are checked
        allCheckbox.isChecked = allChecked && commandCheckStates.entries.size == 7
        allCheckbox.setOnCheckedChangeListener(checkChangeListener)
    }


    /**
     * Text watcher tied to one EditText; only onTextChanged acts, and only when that view is
     * scanRangeEdit.
     */
    inner class ScanRangeTextWatcher(private val v: EditText) : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            when (v.id) {
                R.id.scan_range_edit -> {
                    // Empty text hides the clear button with GONE, so it takes no space; any text,
                    // even spaces, shows it.
                    scanRangeCleanBtn.visibility = if (s.toString().isEmpty()) View.GONE else View.VISIBLE
                }
            }
        }

        override fun afterTextChanged(s: Editable?) {

        }

    }

    /**
     * Kept as a field so the same instance can later be passed to removeObserver.
     */
    private val connectionObserver = Observer<MSensorConnectionState> { state ->
        onConnectionStateChanged(state)
    }

    /**
     * Only Disconnect changes the screen: it sets RESULT_OK and finishes the activity. The other
     * listed states are only logged, and null or any other value does nothing.
     */
    private fun onConnectionStateChanged(state: MSensorConnectionState?) {
        when (state) {
            MSensorConnectionState.Connecting -> {
                Log.e("connectionListener", "ConnectionState.Connecting")
            }

            MSensorConnectionState.Connected -> {
                Log.e("connectionListener", "ConnectionState.Connected")
            }

            MSensorConnectionState.Disconnect -> {
                Log.e("connectionListener", "ConnectionState.Disconnect")
                setResult(RESULT_OK)
                finish()
            }

            MSensorConnectionState.ConnectComplete -> {
                Log.e("connectionListener", "ConnectionState.Connect_Complete")
            }

            else -> {}
        }
    }

    /**
     * Removes the exact observer instance added in observeConnection, so connectionState stops
     * calling this activity.
     */
    private fun unregisterConnectionObserver() {
        viewModel.connectionState.removeObserver(connectionObserver)
    }
}
