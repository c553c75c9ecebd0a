/*
 * Empty open ViewHolder that BaseScanAdapter's holder type K must extend.
 */
package com.valnora.sensor.client.base

import android.view.View
import androidx.recyclerview.widget.RecyclerView

open class SensorHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {



}
