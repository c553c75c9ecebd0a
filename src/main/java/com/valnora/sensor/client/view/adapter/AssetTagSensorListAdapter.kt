/*
 * Fills one scan-list row per asset-tag sensor through BaseQuickAdapter's convert. The header
 * fields come straight from the sensor's asset-tag frame. The payload is then split into MAC,
 * voltage and temperature, and it is decrypted first when the frame's sensor flag is 1 and
 * ScanFacade holds a non-empty secret key. Each bind also attaches two click handlers. One toggles
 * the detail panel and clears the shared AssetTagScanListFragment.isSortByRssi flag, and the other
 * copies the frame's raw hex to the clipboard.
 */
package com.valnora.sensor.client.view.adapter

import android.annotation.SuppressLint
import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout

import app.scan.impl.ScanFacade
import app.sensor.assettag.AssetTagSensor
import app.sensor.assettag.frame.AssetTagFrame
import app.util.ToastUtil
import lib.assettag.sdk.util.KeyUtil
import lib.assettag.sdk.util.MacUtil
import lib.assettag.sdk.util.NumberFormatter
import lib.assettag.sdk.util.PayloadDecryptor

import com.blankj.utilcode.util.ClipboardUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.valnora.mtb02.enums.AssetTagAdvertisingFrameType
import com.valnora.sensor.client.R
import com.valnora.sensor.client.view.fragment.mtb02.AssetTagScanListFragment

class AssetTagSensorListAdapter(sensorList: MutableList<AssetTagSensor>?) :
    BaseQuickAdapter<AssetTagSensor, BaseViewHolder>(R.layout.item_scan_asset_tag_list, sensorList) {


    @SuppressLint("SetTextI18n")
    override fun convert(holder: BaseViewHolder, minewSensor: AssetTagSensor) {
        // The frame may be absent, so every field below falls back to 0, "N/A" or an empty name.
        val assetTagFrame =
            minewSensor.getMinewFrame(AssetTagAdvertisingFrameType.ASSET_TAG_FRAME) as AssetTagFrame?
        holder.setText(R.id.scan_device_name_tv, minewSensor.name ?: "")
            .setText(R.id.tv_scan_device_mac, "${minewSensor.macAddress}")
            .setText(R.id.tv_scan_device_rssi, "${assetTagFrame?.interval?.let {
                if (it == -1L) "N/A" else "$it ms"
            } ?: "N/A"} <-> ${minewSensor.rssi}dBm")
            .setText(R.id.cte_flag_tv, "${assetTagFrame?.cteFlag ?: 0}")
            .setVisible(R.id.cte_length_layout, assetTagFrame?.cteFlag == 1)
            .setText(R.id.cte_length_tv, "${assetTagFrame?.cteTime ?: 0}")
            .setText(R.id.encrypto_flag_tv, "${assetTagFrame?.sensorFlag ?: 0}")
            .setText(R.id.counter_tv, "${assetTagFrame?.lastCounter ?: 0}")
            .setText(R.id.measure_power_tv, "${assetTagFrame?.battery ?: 0}dBm")
            .setText(R.id.raw_data_tv, "0x${assetTagFrame?.rawHex ?: 0}")


        assetTagFrame?.let {
            // The key is read again on every bind, so a new key shows only once rows are rebound.
            val secretKey: String? = ScanFacade.getInstance().getSecretKey()
            var validPayload = it.payload

            // Without a key, a flagged payload stays encrypted, and its decoded fields are masked
            // further down.
            if (it.sensorFlag == 1 && !secretKey.isNullOrEmpty()) {
                val secrets = KeyUtil.parseKey(secretKey)
                validPayload = PayloadDecryptor.decrypt(
                    secrets, it.address, validPayload
                )
            }


            // The payload needs at least 10 bytes: bytes 0–5 hold the MAC, 6–7 the voltage and 8–9
            // the temperature; copyOfRange throws on a shorter array.
            val macBytes = validPayload.copyOfRange(0, 6)
            MacUtil.normalize(macBytes)
            KeyUtil.invert(macBytes)

            val voltageBytes = validPayload.copyOfRange(6, 8)
            val temperatureBytes = validPayload.copyOfRange(8, 10)

            if (it.sensorFlag == 1) {
                if (secretKey.isNullOrEmpty()) {
                    // This overwrites the MAC text set above, so an encrypted tag with no key
                    // shows no address at all.
                    holder.setText(R.id.tv_scan_device_mac, "****")
                        .setText(R.id.tv_temperature, "****")
                        .setText(R.id.tv_voltage, "****")
                } else {
                    // The voltage value is divided by 1000 and rounded to 3 places, so 3015 shows
                    // as "3.015V".
                    holder.setText(R.id.tv_scan_device_mac, MacUtil.format(macBytes, ":"))
                        .setText(R.id.tv_temperature, "${assetTagFrame.readTemperature(temperatureBytes)}℃")
                        .setText(R.id.tv_voltage, "${NumberFormatter.round(assetTagFrame.parseHexValue(voltageBytes).toFloat() / 1000f,3)}V")
                }
            } else {
                // Unencrypted tags skip the rounding, so the float quotient is printed as Kotlin
                // formats it.
                holder.setText(R.id.tv_scan_device_mac, MacUtil.format(macBytes, ":"))
                    .setText(R.id.tv_temperature, "${assetTagFrame.readTemperature(temperatureBytes)}℃")
                    .setText(R.id.tv_voltage, "${assetTagFrame.parseHexValue(voltageBytes).toFloat() / 1000f}V")
            }
        }


        val alwaysLayout = holder.getView<ConstraintLayout>(R.id.always_show_root_layout)
        val hintDataRootLayout = holder.getView<LinearLayout>(R.id.hint_data_root_layout)

        alwaysLayout.setOnClickListener {
            // Any tap on a row also stops the RSSI sorting (until a refresh) before toggling the
            // detail panel.
            AssetTagScanListFragment.isSortByRssi = false
            // Each tap shows the hidden panel or hides the shown one.
            if (View.VISIBLE == hintDataRootLayout.visibility) {
                hintDataRootLayout.visibility = View.GONE
            } else {
                hintDataRootLayout.visibility = View.VISIBLE
            }
        }

        holder.getView<AppCompatImageView>(R.id.copy_raw_data_btn).setOnClickListener {
            // With no frame the tap does nothing and no toast appears.
            assetTagFrame?.let {
                ClipboardUtils.copyText(it.rawHex)
                val message = context.getString(R.string.copy_text_to_clipboard)
                ToastUtil.showToast(message)
            }

        }

    }
}
