/*
 * Offers a firmware upgrade. The upgrade button opens the system document picker for any file
 * type, and the picked file's URI is handed to the host settings activity that matches the stored
 * device type. The dialog is dismissed as soon as the picker returns, whether or not a file was
 * chosen. The device type lives in the arguments Bundle, so reading deviceType on an instance
 * built without arguments makes requireArguments throw.
 */
package com.valnora.sensor.client.view.fragment.dialogfragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.Lifecycle
import app.ui.callback.ClickThrottleListener
import com.melrelix.common.base.BaseDialogFragment
import com.valnora.sensor.client.R
import com.valnora.sensor.client.view.activity.DoorSettingActivity
import com.valnora.sensor.client.view.activity.v2.HtSettingActivity
import com.valnora.sensor.client.view.activity.v3.HtV3SettingActivity

class FirmwareUpgradeDialogFragment() : BaseDialogFragment() {
    // Kept in the arguments, so that a dialog the system recreates still knows its host.
    constructor(deviceType: Int) : this() {
        arguments = Bundle().apply { putInt("device_type", deviceType) }
    }

    /**
     * Read on each access rather than cached, so it reflects the arguments restored with the
     * dialog.
     */
    private val deviceType get() = requireArguments().getInt("device_type")

    private fun onUpgradeClick(view: View) {
        openFilePicker()
    }

    private fun onCancelClick(view: View) {
        dismiss()
    }

    private fun openFilePicker() {
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
        intent.type = "*/*" // 设置文件类型
        // The picker result comes back to this fragment's onActivityResult, which does not check
        // the request code.
        startActivityForResult(intent, 133)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        dismiss()
        if (resultCode == Activity.RESULT_OK && data != null) {
            // 用户选择了文件
            when (deviceType) {
                3 -> {
                    val htActivity = requireActivity() as HtSettingActivity
                    if (htActivity.lifecycle.currentState.isAtLeast(Lifecycle.State.DESTROYED)) htActivity.startFirmwareUpgrade(data.data)
                }

                4 -> {
                    val doorSettingActivity = requireActivity() as DoorSettingActivity
                    if (doorSettingActivity.lifecycle.currentState.isAtLeast(Lifecycle.State.DESTROYED)) doorSettingActivity.startFirmwareUpgrade(data.data)
                }

                30, 32 -> {
                    val htV3Activity = requireActivity() as HtV3SettingActivity
                    if (htV3Activity.lifecycle.currentState.isAtLeast(Lifecycle.State.DESTROYED)) htV3Activity.openFirmwareUpgrade(data.data)
                }
            }
        } else {
            // Reached when the picker is cancelled or returns no Intent; the dialog has already
            // been dismissed by then.
            Toast.makeText(activity, getString(R.string.no_select_upgrade_package), Toast.LENGTH_SHORT).show()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_fragment_firmware_upgrade, container, false)

        view.findViewById<TextView>(R.id.tv_new_version_code_size).text = "${getString(R.string.new_version)} v1.0.0  1M"

        // Both buttons route through ClickThrottleListener with a method reference instead of an
        // onClick dispatch on view ids.
        view.findViewById<TextView>(R.id.tv_upgrade).setOnClickListener(ClickThrottleListener(this::onUpgradeClick))
        view.findViewById<ImageView>(R.id.iv_firmware_upgrade_cancel).setOnClickListener(ClickThrottleListener(this::onCancelClick))
        return view
    }

}
