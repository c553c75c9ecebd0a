/*
 * Binds each scanned radar sensor to one list row, showing its MAC address, battery level, RSSI
 * with a four-step signal icon and a line of people data. The row looks up to three advertising
 * frames on the sensor. The static-info frame supplies the battery. Either the coordinate frame or
 * the flow-monitoring frame fills the data text, and the coordinate frame wins when both are
 * present.
 */
package com.valnora.sensor.client.view.adapter

import android.annotation.SuppressLint
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melrelix.radar.bean.RadarSensor
import com.melrelix.radar.frames.DeviceStaticInfoFrame
import com.melrelix.radar.frames.PeopleCoordinateInformationFrame
import com.melrelix.radar.frames.PeopleFlowMonitoringFrame
import com.melrelix.radar.frames.RadarAdvertisingFrameType
import com.valnora.sensor.client.R
import com.valnora.sensor.client.widget.BatteryView

class RadarMonitorSensorListAdapter(list: MutableList<RadarSensor>?) : BaseQuickAdapter<RadarSensor, BaseViewHolder>(R.layout.item_randar_list, list) {
    @SuppressLint("SetTextI18n")
    override fun convert(holder: BaseViewHolder, item: RadarSensor) {
        // The static-info frame may be absent, so battery falls back to 0 below for both the bar
        // and the percentage text.
        val staticMinewFrame = item.getMinewFrame(RadarAdvertisingFrameType.DEVICE_STATIC_INFO_FRAME) as DeviceStaticInfoFrame?

        var peopleCoordinateInformationFrame: PeopleCoordinateInformationFrame? = null
        // Each optional frame is cast to its concrete type only after a non-null lookup; otherwise
        // the local stays null.
        val flowMinewFrame = item.getMinewFrame(RadarAdvertisingFrameType.PEOPLE_FLOW_MONITORING_FRAME)
        var peopleFlowMonitoringFrame: PeopleFlowMonitoringFrame? = null
        if (flowMinewFrame != null) {
            peopleFlowMonitoringFrame = flowMinewFrame as PeopleFlowMonitoringFrame
        }
        val coordinateMinewFrame = item.getMinewFrame(RadarAdvertisingFrameType.PEOPLE_COORDINATE_INFOMATION_FRAME)
        if (coordinateMinewFrame != null) {
            peopleCoordinateInformationFrame = coordinateMinewFrame as PeopleCoordinateInformationFrame
        }


        //更新MAC地址,电池电量,电池百分比,RSSI,信号强度图
        holder.setText(R.id.radar_mac_tv, "Mac ${item.macAddress}")
        val batteryView:BatteryView = holder.getView(R.id.bv_battery)
        val radarTv:AppCompatTextView = holder.getView(R.id.radar_battery_tv)
        batteryView.setPower(staticMinewFrame?.battery?:0)
        radarTv.text = "${staticMinewFrame?.battery?:0}%"
        val rssiTv:AppCompatTextView = holder.getView(R.id.radar_rssi_tv)
        rssiTv.text = "${item.rssi}dBm"
        val signalIv:AppCompatImageView = holder.getView(R.id.iv_scan_signal)
        // Thresholds are checked top down with a strict greater-than. So -25 itself gets signal_3,
        // and -60 fails > -50 but passes > -76.5, so it gets signal_2. Anything at or below -76.5
        // gets signal_1.
        signalIv.background = when{
            item.rssi > -25-> {
                ContextCompat.getDrawable(
                    context,
                    R.drawable.signal_4
                )
            }
            item.rssi > -50-> {
                ContextCompat.getDrawable(
                    context,
                    R.drawable.signal_3
                )
            }
            item.rssi > -76.5-> {
                ContextCompat.getDrawable(
                    context,
                    R.drawable.signal_2
                )
            }
            else -> {
                ContextCompat.getDrawable(
                    context,
                    R.drawable.signal_1
                )
            }
        }

        //更新人流监测具体数据   人员座标信息
        if (peopleCoordinateInformationFrame!=null){
            // Coordinate data takes priority: only the total person count is formatted, and the
            // second line is hidden.
            val people_coordinate_text = String.format(context.getString(R.string.people_coordinate_text), peopleCoordinateInformationFrame.totalNumberOfPerson)
            holder.setText(R.id.radar_data_tv,people_coordinate_text)
                .setGone(R.id.radar_data_sum_tv,true)
        }
        else if (peopleFlowMonitoringFrame!=null){
            // This branch fills two lines: the first with this frame's entries, exits and serial
            // number, the second with their Sum counterparts. A recycled row may have hidden the
            // second line, so it is made visible again.
            val people_flow_text = String.format(context.getString(R.string.people_flow_text) ,peopleFlowMonitoringFrame.numberOfEntries, peopleFlowMonitoringFrame.numberOfExits, peopleFlowMonitoringFrame.serialNumber)
            holder.setText(R.id.radar_data_tv,people_flow_text)
            val people_flow_sum_text = String.format(context.getString(R.string.people_flow_sum_text) ,peopleFlowMonitoringFrame.numberOfEntriesSum, peopleFlowMonitoringFrame.numberOfExitsSum, peopleFlowMonitoringFrame.serialNumberSum)
            holder.setText(R.id.radar_data_sum_tv,"${people_flow_sum_text}")
                .setVisible(R.id.radar_data_sum_tv,true)
        }else{
            // With neither frame, the text is cleared and the sum line hidden, so a reused row
            // shows no counts left over from another sensor.
            holder.setText(R.id.radar_data_tv,"")
                .setGone(R.id.radar_data_sum_tv,true)
        }
    }
}
