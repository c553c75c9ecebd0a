/*
 * Shows sensor types in a RecyclerView through data binding, one ItemSensorTypeBinding per row.
 * Throttled row clicks are forwarded to an optional listener along with the row's position and
 * item.
 */
package com.valnora.sensor.client.view.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import app.ui.callback.ClickThrottleListener
import app.ui.callback.ViewClickListener
import com.valnora.sensor.client.R
import com.valnora.sensor.client.databinding.ItemSensorTypeBinding
import com.valnora.sensor.client.model2.SensorTypeBean

class SensorTypeAdapter : RecyclerView.Adapter<SensorTypeAdapter.SensorTypeHolder>() {
    private var itemClickListener: ViewClickListener<SensorTypeBean>? = null
    private var items: List<SensorTypeBean> = emptyList()
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SensorTypeHolder {
        val binding: ItemSensorTypeBinding = DataBindingUtil.inflate(LayoutInflater.from(parent.context), R.layout.item_sensor_type, parent, false)
        return SensorTypeHolder(binding)
    }

    override fun onBindViewHolder(holder: SensorTypeHolder, position: Int) {
        // The index comes from the holder rather than the position parameter and is captured in
        // the click lambda. A click therefore reports the position the row had when it was bound.
        val index = holder.adapterPosition
        val sensorInfo: SensorTypeBean = items[index]
        holder.binding.sensorType = sensorInfo

        holder.binding.root.setOnClickListener(ClickThrottleListener {
            onItemClick(holder, index, it)
        })
    }

    override fun getItemCount(): Int {
        return items.size
    }

    private fun onItemClick(holder: SensorTypeHolder, position: Int, view: View) {
        // Nothing happens when no listener is set; the item is looked up again in the list by the
        // captured index.
        itemClickListener?.onItemClick(holder.itemView, position, items[position])
    }


    inner class SensorTypeHolder(val binding: ItemSensorTypeBinding) : RecyclerView.ViewHolder(binding.root)
}
