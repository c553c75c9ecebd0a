/*
 * Shows the door-event history of one sensor, addressed by the MAC passed in the launch intent, as
 * a list with sticky date headers filtered by a chosen time range. Tapping the sync text asks
 * SensorMixManager for the history and parses it on a background executor into allRecords,
 * doorRecords and stateRecords. It then updates the adapter and the range on the UI thread. The
 * two time-picker dialogs and setTimeRange share the calendars and dates that bound the range, and
 * refreshRecords filters allRecords against them. Leaving or destroying the activity disconnects
 * the sensor.
 */
package com.valnora.sensor.client.view.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.callback.ClickThrottleListener
import app.util.DensityUtil
import app.util.LocaleUtils
import app.util.ToastUtil
import com.gavin.com.library.PowerfulStickyDecoration
import com.gavin.com.library.listener.PowerGroupListener
import com.gyf.immersionbar.ImmersionBar
import com.kaopiz.kprogresshud.KProgressHUD
import com.melrelix.radar.utils.LogUtil
import com.valnora.sensor.client.R
import com.valnora.sensor.client.app.BaseConnSensorActivity
import com.valnora.sensor.client.app.ExecutorManager
import com.valnora.sensor.client.db.DoorSensorDbUtil
import com.valnora.sensor.client.model.DoorHistoryEntry
import com.valnora.sensor.client.view.adapter.DoorRecordAdapter
import com.valnora.sensor.client.view.fragment.dialogfragment.SelectTimeDialogFragment
import com.valnora.sensor.mix.SensorMixManager
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class DoorDetailActivity : BaseConnSensorActivity() {
    private lateinit var tvTitle: TextView
    private lateinit var macAddress: String
    private lateinit var deviceName: String
    private lateinit var rvDoorRecord: RecyclerView
    private lateinit var ivDoorSetting: ImageView
    private lateinit var titleWeek: Array<String>
    private lateinit var hud: KProgressHUD
    private lateinit var dateFormat: SimpleDateFormat
    private lateinit var titleDateFormat: SimpleDateFormat
    /**
     * Set once a sync returns a non-empty history; refreshRecords still runs when it is false as
     * long as allRecords holds entries.
     */
    private var hasHistory: Boolean = false
    /**
     * The records currently shown, kept in the order given to the adapter; rebuilt by a sync or by
     * refreshRecords.
     */
    private val doorRecords = ArrayList<DoorHistoryEntry>()
    /**
     * The subset of shown records that the sticky-header listener indexes by adapter position to
     * build date headers.
     */
    private val stateRecords = ArrayList<DoorHistoryEntry>()
    /**
     * Unfiltered copy of the last sync, the source refreshRecords filters from, so narrowing and
     * then widening the range can restore entries.
     */
    private val allRecords = ArrayList<DoorHistoryEntry>()
    private lateinit var decoration: PowerfulStickyDecoration
    private lateinit var doorRecordAdapter: DoorRecordAdapter
    /**
     * The selected range bounds; refreshRecords compares entry times against these, inclusive on
     * both ends.
     */
    private val startDate = Date()
    private val endDate = Date()
    private lateinit var tvSyncData: TextView
    private lateinit var tvTimeRangeFrom: TextView
    private lateinit var tvTimeRangeTo: TextView
    /**
     * min/max bound what the pickers may offer, while start/end hold the current choice that the
     * selection handlers validate against.
     */
    private val minCalendar = Calendar.getInstance()
    private val maxCalendar = Calendar.getInstance()
    private val startCalendar = Calendar.getInstance()
    private val endCalendar = Calendar.getInstance()
    private var isChineseLocale: Boolean = true
    private val startTimeDialog = SelectTimeDialogFragment()
    private val endTimeDialog = SelectTimeDialogFragment()
    /**
     * Clock-time format whose text is written into each synced entry during parsing.
     */
    private val dataFormat = SimpleDateFormat("HH:mm:ss")

    override fun getLayoutResId(): Int = R.layout.activity_door_detail

    override fun initStatusBar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        ImmersionBar.with(this)
                .titleBar(R.id.toolbar)
                .init()
        setupToolbar(toolbar)
    }

    private lateinit var mCenterManager: SensorMixManager

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 82 is the request code used to open DoorSettingActivity
        if (requestCode == 82) {
            // Result 22 may carry a new "title" extra that replaces the toolbar title, and result
            // 21 closes this screen; other results are ignored.
            if (resultCode == 22) {
                if (data?.getStringExtra("title") != null) {
                    tvTitle.text = data.getStringExtra("title")
                }
            } else if (resultCode == 21) {
                this.finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The locale decides the date patterns, and buildDoorTitle uses it to decide whether a
        // space separates the room and the detector label.
        isChineseLocale = LocaleUtils.INSTANCE.isChineseLocale()
        if (isChineseLocale) {
            titleDateFormat =  SimpleDateFormat("yyyy年MM月dd日")
            dateFormat = SimpleDateFormat("yyyy/MM/dd")
        } else {
            titleDateFormat =  SimpleDateFormat("MM/dd/yyyy")
            dateFormat = SimpleDateFormat("MM/dd/yyyy")
        }
        val rootView = findViewById<LinearLayout>(R.id.ll_root_door_detail)
        tvTitle = findViewById(R.id.tv_title)
        // Both extras are asserted non-null, so launching without "address" or "name" throws here.
        macAddress = intent.getStringExtra("address")!!
        deviceName = intent.getStringExtra("name")!!
        tvTitle.text = deviceName
        val tvDoorState = findViewById<TextView>(R.id.tv_door_state)
        tvSyncData = findViewById(R.id.tv_sync_data)
        tvTimeRangeFrom = findViewById(R.id.tv_time_range_from_value)
        tvTimeRangeTo = findViewById(R.id.tv_time_range_to_value)
        rvDoorRecord = findViewById(R.id.rv_door_record)
        ivDoorSetting = findViewById(R.id.iv_device_setting)
        // The default range runs from one month ago to the creation time of endDate, e.g. opened
        // on March 15 it spans February 15 to March 15.
        val defaultStartDate = Calendar.getInstance()
        defaultStartDate.add(Calendar.MONTH, -1)
        // This must run after the range TextViews are found, because setTimeRange writes to them.
        setTimeRange(defaultStartDate.timeInMillis, endDate.time)
        initRecyclerView()
        mCenterManager = SensorMixManager.getInstance(this@DoorDetailActivity)
        bindClickListeners()
        bindTimePickers()


        // Ordered so that Calendar.DAY_OF_WEEK minus one indexes it: Sunday (1) maps to index 0
        // and week_7, and Monday (2) maps to week_1.
        titleWeek = arrayOf(getString(R.string.week_7), getString(R.string.week_1), getString(R.string.week_2),
                getString(R.string.week_3), getString(R.string.week_4), getString(R.string.week_5), getString(R.string.week_6))
        hud = KProgressHUD.create(this)
        hud.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
        hud.setDimAmount(0.5f)
        ToastUtil.showToast(getString(R.string.conn_success))
    }

    private fun initRecyclerView() {
        val itemAnimator = DefaultItemAnimator()
        // Slows add and remove animations to one second each.
        itemAnimator.addDuration = 1000
        itemAnimator.removeDuration = 1000
        rvDoorRecord.itemAnimator = itemAnimator
        // The header callbacks read stateRecords at the given adapter position, and return null
        // when the position is past its end.
        val builder = PowerfulStickyDecoration.Builder.init(object : PowerGroupListener {
            override fun getGroupName(position: Int): String? {
                var groupName: String? = null
                if (stateRecords.size > position) {
                    val timeInMillis = stateRecords[position].time
                    groupName = titleDateFormat.format(timeInMillis)
                    LogUtil.e("tetetetete", "getGroupName $groupName $position")
                } else {
                    LogUtil.e("tetetetete", "getGroupName null $position")
                }
                return groupName
            }

            override fun getGroupView(position: Int): View? {
                var realView: View? = null
                if (stateRecords.size > position) {
                    realView = layoutInflater.inflate(R.layout.item_decoration_door_history, null, false)
                    val timeInMillis = stateRecords[position].time
                    val calendar = Calendar.getInstance()
                    calendar.timeInMillis = timeInMillis
                    val date = titleDateFormat.format(timeInMillis)
                    realView.findViewById<TextView>(R.id.tv_history_date).text = date
                    LogUtil.e("tetetetete", "getGroupView view " + position + " " + date)
                    // A Tuesday, DAY_OF_WEEK 3, gives index 2 and the week_2 label.
                    realView.findViewById<TextView>(R.id.tv_history_week).text = titleWeek[calendar.get(Calendar.DAY_OF_WEEK) - 1]
                } else {
                    LogUtil.e("tetetetete", "getGroupView null $position")
                }
                return realView
            }
        })
        builder.setGroupHeight(DensityUtil.dpToPx(this, 20F))
        builder.setGroupBackground(ContextCompat.getColor(this, R.color.white))
        // With caching on, the header views are reused, so every path that changes the lists calls
        // decoration.clearCache afterwards.
        builder.setCacheEnable(true)
        decoration = builder.build()
        rvDoorRecord.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        rvDoorRecord.addItemDecoration(decoration)
        // The adapter's room title comes from the database at startup and is read again on each
        // sync.
        doorRecordAdapter = DoorRecordAdapter(buildDoorTitle())
        rvDoorRecord.adapter = doorRecordAdapter
    }

    private fun bindClickListeners() {
        // The settings screen receives the MAC, and its result is handled in onActivityResult.
        ivDoorSetting.setOnClickListener(ClickThrottleListener {
            val intent = Intent(this, DoorSettingActivity::class.java)
            intent.putExtra("address", macAddress)
            startActivityForResult(intent, 82)
        })
        tvSyncData.setOnClickListener(ClickThrottleListener {
            // Clears both lists, the adapter and the header cache before reading, so a repeated
            // sync starts empty.
            doorRecords.clear()
            stateRecords.clear()
            doorRecordAdapter.clearRecords()
            decoration.clearCache()
            hud.show()
            doorRecordAdapter.doorRoomName = buildDoorTitle()
            // The callback checks the size first: an empty history dismisses the progress HUD with
            // a toast, and anything else is parsed off the UI thread.
            mCenterManager.readDoorHistoryData(macAddress) { address, history ->
                if (history.size != 0) {
                    hasHistory = true
                }
                if (history.size == 0) {
                    hud.dismiss()
                    ToastUtil.showToast(getString(R.string.no_history_data))
                } else {
                    ExecutorManager.getInstance().executor.execute {
                        for (dataHistory in history) {
                            val doorRecord = Date()
                            // Only entries of this type are kept. Within them, this state value
                            // builds an entry with the short constructor and leaves it out of
                            // stateRecords, and every other state becomes a header-eligible entry.
                            if (dataHistory.doorHistoryType == 42033) {
                                val entry: DoorHistoryEntry
                                if (dataHistory.doorState == 42070) {
                                    entry = DoorHistoryEntry(dataHistory.macAddress, dataHistory.time)
                                } else {
                                    entry = DoorHistoryEntry(dataHistory.macAddress, true, dataHistory.isTypeValue, dataHistory.time)
                                    stateRecords.add(entry)
                                }
                                // The shared Date is set to the entry time so that the entry's
                                // deviceMac field can hold its HH:mm:ss text for display.
                                doorRecord.time = entry.time
                                entry.deviceMac = dataFormat.format(doorRecord)
                                doorRecords.add(entry)
                            }
                        }
                        // Both lists are reversed in place, and allRecords is copied after
                        // doorRecords is reversed, so filtering later keeps the reversed order.
                        doorRecords.reverse()
                        allRecords.clear()
                        allRecords.addAll(doorRecords)
                        stateRecords.reverse()
                        LogUtil.e("DoorDetailActivity", "afterReverse ${doorRecords.size}")
                        // Views and the adapter are touched only on the UI thread. The HUD is
                        // dismissed whether or not any entry survived the type filter.
                        runOnUiThread {
                            if (doorRecords.size != 0) {
                                // The range goes from the last element's time to the first's. If
                                // the reader gives history oldest first, the reversed list is
                                // newest first and the range spans oldest to newest.
                                val lastRecord = doorRecords[doorRecords.size - 1]
                                val firstRecord = doorRecords[0]
                                setTimeRange(lastRecord.time, firstRecord.time)
                                // Pushes the new range and current times to both dialogs so the
                                // pickers match the synced data.
                                bindTimePickers()
                                doorRecordAdapter.updateRecords(doorRecords)
                                decoration.clearCache()
                            } else {
                                ToastUtil.showToast(getString(R.string.now_not_any_data_linechart))
                            }
                            hud.dismiss()
                        }
                    }
                }
            }
        })
        tvTimeRangeFrom.setOnClickListener(ClickThrottleListener {
            onStartTimeClick(it)
        })
        tvTimeRangeTo.setOnClickListener(ClickThrottleListener {
            onEndTimeClick(it)
        })
    }

    /**
     * Room name from the stored sensor info plus the detector label, joined without a space in
     * Chinese and with one otherwise. Without stored info or a room, only the label is returned.
     */
    private fun buildDoorTitle(): String {
        var doorName: String
        val sensorInfo = DoorSensorDbUtil.queryDoorSensorInfo(macAddress)
        doorName = if (sensorInfo != null && sensorInfo.room != null) {
            if (isChineseLocale) {
                sensorInfo.room + getString(R.string.door_detector)
            } else {
                sensorInfo.room + " " + getString(R.string.door_detector)
            }
        } else {
            getString(R.string.door_detector)
        }
        return doorName
    }

    /**
     * Sets range, current time and listener on both dialogs. It is called at startup and after
     * each sync, and the click handlers set the range and time again before showing.
     */
    private fun bindTimePickers() {
        startTimeDialog.setRange(minCalendar.timeInMillis, maxCalendar.timeInMillis)
        startTimeDialog.setCurrentTime(startCalendar.timeInMillis)
        startTimeDialog.setListener {
            onStartTimeSelected(it)
        }
        endTimeDialog.setRange(minCalendar.timeInMillis, maxCalendar.timeInMillis)
        endTimeDialog.setCurrentTime(endCalendar.timeInMillis)
        endTimeDialog.setListener {
            onEndTimeSelected(it)
        }
    }

    /**
     * Rejects a start later than the current end with a toast and keeps the old start. Otherwise
     * it updates the calendar, date and label, then re-filters.
     */
    private fun onStartTimeSelected(timeInMillis: Long) {
        if (timeInMillis > endCalendar.timeInMillis) {
            ToastUtil.showToast(getString(R.string.door_time_range_tip_1))
            return
        }
        startCalendar.timeInMillis = timeInMillis
        startDate.time = timeInMillis
        tvTimeRangeFrom.text = dateFormat.format(startDate)
        refreshRecords()
    }

    /**
     * Range and time are set again just before showing so the dialog opens at the latest
     * selection.
     */
    private fun onStartTimeClick(view: View) {
        startTimeDialog.setRange(minCalendar.timeInMillis, maxCalendar.timeInMillis)
        startTimeDialog.setCurrentTime(startCalendar.timeInMillis)
        startTimeDialog.show(supportFragmentManager, "start_dialog")
    }

    private fun onEndTimeSelected(timeInMillis: Long) {
        // The mirror check: an end earlier than the current start is refused.
        if (timeInMillis < startCalendar.timeInMillis) {
            ToastUtil.showToast(getString(R.string.door_time_range_tip_2))
            return
        }
        endCalendar.timeInMillis = timeInMillis
        endDate.time = timeInMillis
        tvTimeRangeTo.text = dateFormat.format(endDate)
        refreshRecords()
    }

    private fun onEndTimeClick(view: View) {
        endTimeDialog.setRange(minCalendar.timeInMillis, maxCalendar.timeInMillis)
        endTimeDialog.setCurrentTime(endCalendar.timeInMillis)
        endTimeDialog.show(supportFragmentManager, "start_dialog")
    }

    /**
     * Re-filters allRecords into doorRecords and stateRecords by the selected bounds, then
     * refreshes the adapter and the header cache.
     */
    private fun refreshRecords() {
        // Returns early only when nothing was ever synced and no records are cached.
        if (!hasHistory && allRecords.size <= 0) {
            return
        }
        doorRecords.clear()
        stateRecords.clear()
        // keep only the records inside the selected time range
        for (entry in allRecords) {
            // Bounds are inclusive: an entry exactly at startDate or endDate is kept.
            if (entry.time < startDate.time || entry.time > endDate.time) {
                continue
            }
            doorRecords.add(entry)
            // Here header eligibility is decided by a state value matching 42068, while parsing
            // used state not equal to 42070.
            if (entry.doorState == 42068) {
                stateRecords.add(entry)
            }
        }
        doorRecordAdapter.updateRecords(doorRecords)
        decoration.clearCache()
    }

    /**
     * Resets bounds, current selection and both labels together, so the pickers, the validation
     * and the filter all agree after a sync.
     */
    private fun setTimeRange(startTime: Long, endTime: Long) {
        minCalendar.timeInMillis = startTime
        // Only the picker bounds drop milliseconds, e.g. 1000500 becomes 1000000, while startDate
        // and endDate keep the exact value.
        minCalendar.set(Calendar.MILLISECOND, 0)
        startDate.time = startTime
        maxCalendar.timeInMillis = endTime
        maxCalendar.set(Calendar.MILLISECOND, 0)
        endDate.time = endTime
        startCalendar.timeInMillis = startTime
        endCalendar.timeInMillis = endTime
        tvTimeRangeFrom.text = dateFormat.format(startDate)
        tvTimeRangeTo.text = dateFormat.format(endDate)
    }

    /**
     * Disconnecting after the base close releases the sensor connection when the user leaves.
     */
    override fun closeActivity() {
        super.closeActivity()
        mCenterManager.disConnect(macAddress)
    }

    /**
     * Disconnects again on destroy, so the sensor is also released when the activity ends without
     * closeActivity.
     */
    override fun onDestroy() {
        super.onDestroy()
        mCenterManager.disConnect(macAddress)
    }


}
