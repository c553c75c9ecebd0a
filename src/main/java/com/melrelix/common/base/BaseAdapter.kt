/*
 * RecyclerView adapter base that shows one placeholder row while its list is empty, and otherwise
 * one row per item. Each real row is bound through the subclass's bindItem.
 */
package com.melrelix.common.base

import androidx.recyclerview.widget.RecyclerView

abstract class BaseAdapter<T, K : BaseViewHolder> : RecyclerView.Adapter<K>() {

    private val viewTypeEmpty = 0b01011001
    private val viewTypeItem = 0b01011111

    private val items = ArrayList<T>()

    abstract fun bindItem(position: Int, item: T, holder: K)

    override fun onBindViewHolder(holder: K, position: Int) {
        // The placeholder row has no item to bind, so binding is skipped.
        if (items.size == 0) return
        val adapterPosition = holder.adapterPosition
        bindItem(adapterPosition, items[adapterPosition], holder)
    }

    override fun getItemCount(): Int {
        // An empty list still reports 1 so the placeholder row is laid out, while three items
        // report 3.
        return if (items.size == 0) 1 else items.size
    }

    override fun getItemViewType(position: Int): Int {
        return if (items.size == 0) {
            viewTypeEmpty
        } else {
            viewTypeItem
        }
    }

}
