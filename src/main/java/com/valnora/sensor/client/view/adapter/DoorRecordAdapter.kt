/*
 * Lists door history entries, or a single placeholder row when there are none. updateRecords sorts
 * the incoming entries by doorState. Those with 42068 become list rows, and those with 42070 go
 * into a SparseArray keyed by how many rows came before them. Entries with any other state are
 * dropped. Every row holder gets the room name, the row count and that whole SparseArray for its
 * header, plus its own record.
 */
package com.valnora.sensor.client.view.adapter

import android.util.Log
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.valnora.sensor.client.R
import com.valnora.sensor.client.base.SensorHolder
import com.valnora.sensor.client.model.DoorHistoryEntry
import com.valnora.sensor.client.view.holder.DoorRecordHolder
import com.valnora.sensor.client.view.holder.EmptyScanListHolder

import java.util.ArrayList

class DoorRecordAdapter(var doorRoomName: String) :
    RecyclerView.Adapter<SensorHolder>() {
    /**
     * Both view types are private, and getItemViewType picks one of them from whether recordList
     * is empty.
     */
    private val emptyViewType = 59
    private val itemViewType = 60
    private val recordList: ArrayList<DoorHistoryEntry> = ArrayList()
    /**
     * For example, states [42068, 42070, 42068] give two rows and the map {1: second entry}.
     */
    private val recordsByPosition = SparseArray<DoorHistoryEntry>()
    override fun onBindViewHolder(holder: SensorHolder, position: Int) {
        // The only row then is the empty placeholder, which gets no data.
        if (recordList.size == 0) {
            return
        }
        val holder = holder as DoorRecordHolder
        // Every row gets the same header data; only the record bound below differs.
        holder.bindHeader(doorRoomName, recordList.size,recordsByPosition)
        holder.bindRecord(recordList[position])

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SensorHolder {
        if (viewType == this.emptyViewType) {
            return EmptyScanListHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.empty_record,
                    parent,
                    false
                )
            )
        }

        return DoorRecordHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_door_open_record,
                parent,
                false
            )
        )
    }

    override fun getItemCount(): Int {
        // Reports 1 when empty so the placeholder row still appears.
        return if (recordList.size == 0) 1 else recordList.size
    }
    fun updateRecords(records: ArrayList<DoorHistoryEntry>) {
        recordList.clear()
        recordsByPosition.clear()

        // 按照位置和状态将记录分开
        for (item in records) {
            if (item.doorState == 42068) {
                recordList.add(item)  // 放入常规记录列表
            } else if (item.doorState == 42070) {
                // Several 42070 entries between the same two rows share a key, so only the last
                // one is kept.
                recordsByPosition.put(recordList.size, item)  // 放入特殊位置记录
            }
        }
        Log.e("tetetetete", "door record: "+records.size+ " "+recordList.size+ " "+recordsByPosition.size())
        // Replaces the whole list at once, so no finer-grained change notifications are sent.
        notifyDataSetChanged()
    }
    fun clearRecords() {
        recordList.clear()
        recordsByPosition.clear()
        notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int): Int {
       return if (recordList.size == 0) emptyViewType else itemViewType
    }
}
