/*
 * Renders selectable temperature units as rows holding the unit name and a circle icon. The icon
 * uses the selected drawable when the item's selected flag is true and the default one otherwise.
 */
package com.valnora.sensor.client.view.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.valnora.sensor.client.R
import com.valnora.sensor.client.model2.SelectableItem

class TemperatureUnitListAdapter(datas:MutableList<SelectableItem>):BaseQuickAdapter<SelectableItem,BaseViewHolder>(R.layout.item_temperature_unit,datas) {
    override fun convert(holder: BaseViewHolder, item: SelectableItem) {
        holder.setText(R.id.temperature_unit_tv,item.name)
            .setImageResource(R.id.checked_status_iv,if (item.selected) R.drawable.vector_drawable_circle_selected else R.drawable.vector_drawable_circle_default)
    }
}
