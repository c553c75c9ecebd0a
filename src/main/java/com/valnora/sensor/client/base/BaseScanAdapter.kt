/*
 * Adapts a list of SensorModule items to a RecyclerView. Subclasses do the per-row view work in
 * bindItem. This class supplies the item count and takes each row's view type from its item's
 * type. Row clicks pass through ClickThrottleListener to handleItemClick, which hands the item to
 * the optional listener.
 */
package com.valnora.sensor.client.base

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.ui.callback.ClickThrottleListener
import app.ui.callback.ViewClickListener
import com.valnora.sensor.ble.bean.SensorModule

abstract class BaseScanAdapter<T : SensorModule, K : SensorHolder>(data: ArrayList<T>) : RecyclerView.Adapter<K>() {

    var listener: ViewClickListener<T>? = null

    /**
     * Assigning a new list replaces it outright and calls notifyDataSetChanged, so every visible
     * row is rebound.
     */
    var data: ArrayList<T> = data
        set(value) {
            field = value
            notifyDataSetChanged()
        }


    private fun handleItemClick(position: Int, adapter: BaseScanAdapter<T, K>, holder: K, view: View) {
        // The clicked position was captured at bind time, and the data setter may have swapped in
        // a shorter list since then; a click past the current end is dropped.
        if (position >= adapter.data.size) return
        adapter.listener?.onItemClick(holder.itemView, position, adapter.data[position])
    }

    abstract fun bindItem(position: Int, item: T, holder: K)

    override fun onBindViewHolder(holder: K, i: Int) {
        if (data.size == 0) return
        val newPosition: Int = holder.adapterPosition
        val item: T = data[newPosition]
        bindItem(newPosition, item, holder)
        holder.itemView.setOnClickListener(
            ClickThrottleListener(View.OnClickListener { view ->
                handleItemClick(
                    newPosition,
                    this@BaseScanAdapter,
                    holder,
                    view
                )
            })
        )
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun getItemViewType(position: Int): Int {
        return data[position].type
    }

}
