/*
 * Lets the user pick a sensor family from a fixed set of tiles and passes that choice to
 * HomeViewModel. A tile click sets the view model's filter and triggers a refresh, then requests
 * Bluetooth and location permissions. Next it checks that Bluetooth is on, asking the system to
 * enable it if not. Only then does it post a numeric type to countLiveData. The chosen model
 * string is kept in a field so that this final post can still run after the permission flow or the
 * enable-Bluetooth result returns.
 */
package com.valnora.sensor.client.view.fragment

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.os.Build
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import com.permissionx.guolindev.PermissionX
import app.ui.callback.ClickThrottleListener
import com.melrelix.common.base.BaseFragment
import com.valnora.sensor.ble.enums.BluetoothState
import com.valnora.sensor.ble.utils.BLETool
import com.melrelix.radar.utils.LogUtil
import com.valnora.sensor.client.R
import com.valnora.sensor.client.app.SensorApp
import com.valnora.sensor.client.view.activity.ConnStateActivity
import com.valnora.sensor.client.vm.HomeViewModel
import com.permissionx.guolindev.request.ExplainScope
import com.permissionx.guolindev.request.ForwardScope

class DeviceTypeListFragment : BaseFragment(R.layout.fragment_device_type_list),View.OnClickListener {
    private lateinit var homeViewModel:HomeViewModel
    /**
     * Empty until a tile is clicked; while it is empty, postDeviceType posts nothing.
     */
    private var selectedType:String = ""
    override fun getToolbarId(): Int? = R.id.toolbar

    override fun initViews(view: View) {
        view.findViewById<TextView>(R.id.tv_title).text = getString(R.string.sensor_type)
        view.findViewById<ImageView>(R.id.iv_title_right).apply {
            visibility = View.VISIBLE
            background = getDrawable(R.drawable.nav_view)
            setOnClickListener(ClickThrottleListener {
                openConnState(it)
            })
        }
        // All five tiles route through this fragment's onClick, each wrapped in a throttling
        // listener.
        view.findViewById<ConstraintLayout>(R.id.ll_ht).setOnClickListener(ClickThrottleListener(this))
        view.findViewById<ConstraintLayout>(R.id.ll_industrial_ht).setOnClickListener(ClickThrottleListener(this))
        view.findViewById<ConstraintLayout>(R.id.ll_door).setOnClickListener(ClickThrottleListener(this))
        view.findViewById<ConstraintLayout>(R.id.ll_radar).setOnClickListener(ClickThrottleListener(this))
        view.findViewById<ConstraintLayout>(R.id.ll_paper_asset_tag).setOnClickListener(ClickThrottleListener(this))
        // Must be created here, before any click, because the field is lateinit and onClick writes
        // to it.
        homeViewModel = createViewModel(HomeViewModel::class.java)
        LogUtil.e("tetetetete","DeviceTypeListFragment $homeViewModel")
    }

    private fun openConnState(view: View) {
        val intent = Intent(requireActivity(), ConnStateActivity::class.java)
        intent.putExtra("success", "exception")
        startActivity(intent)
    }


    /**
     * Each tile stores a model string and a filter type and clears the keyword; MST01 and MTB02
     * share filter type 4.
     */
    override fun onClick(v: View) {
        // An unknown view id returns early, skipping both the refresh and the permission request.
        when(v.id){
            R.id.ll_ht->{
                selectedType = "S3"
                homeViewModel.filterType = 3
                homeViewModel.filterKeyword = ""
            }
            R.id.ll_industrial_ht->{
                selectedType = "MST01"
                homeViewModel.filterType = 4
                homeViewModel.filterKeyword = ""
            }
            R.id.ll_door->{
                selectedType = "S4"
                homeViewModel.filterType = 5
                homeViewModel.filterKeyword = ""
            }
            R.id.ll_radar->{
                selectedType = "MSR01"
                homeViewModel.filterType = 6
                homeViewModel.filterKeyword = ""
            }
            R.id.ll_paper_asset_tag->{
                selectedType = "MTB02"
                homeViewModel.filterType = 4
                homeViewModel.filterKeyword = ""
            }
            else -> return
        }
        // The refresh runs before permissions are asked, so the filter changes even if permissions
        // are later denied.
        homeViewModel.notifyRefresh()
        requestBlePermissions()
    }

    private fun requestBlePermissions(){
        // On Android 12 (API 31) and above, the Bluetooth scan, connect and advertise permissions
        // are requested along with both location permissions; older versions request only the
        // location pair.
        val arrayS = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
            arrayOf(Manifest.permission.BLUETOOTH_SCAN,Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
        }else{
            arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
        }
        val builder = PermissionX.init(this)
            .permissions(arrayS.toList())
        // PermissionX calls the explain callback for denials that merit a rationale and the
        // forward callback for denials that can only be changed in system settings. It calls the
        // request callback once with the final result.
        builder.onExplainRequestReason { scope, deniedList, beforeRequest -> showRationaleDialog(scope, deniedList, beforeRequest) }
        builder.onForwardToSettings { scope, deniedList -> showSettingsDialog(scope, deniedList) }
        builder.request { allGranted, grantedList, deniedList -> onPermissionResult(allGranted, grantedList, deniedList) }
    }

    private fun showRationaleDialog(scope: ExplainScope, deniedList: List<String>, beforeRequest: Boolean) {
        scope.showRequestReasonDialog(
            deniedList,
            getString(R.string.need_permission_continue),
            getString(R.string.ok),
            getString(R.string.cancel)
        )
    }

    private fun showSettingsDialog(scope: ForwardScope, deniedList: MutableList<String>) {
        scope.showForwardToSettingsDialog(
            deniedList,
            getString(R.string.allow_permission_in_settings),
            getString(R.string.ok),
            getString(R.string.cancel)
        )
    }

    private fun onPermissionResult(allGranted: Boolean, grantedList: List<String>, deniedList: List<String>) {
        // Only a full grant moves on; any denial shows a toast listing the denied permissions, and
        // the flow stops there.
        if (allGranted){
            checkBluetoothState()
        }else{
            Toast.makeText(activity, "The following permissions are denied：$deniedList", Toast.LENGTH_SHORT)
                .show()
        }
    }

    private fun checkBluetoothState() {
        // Any state other than on, off or unsupported is ignored.
        when(BLETool.checkBluetooth(requireActivity())){
            BluetoothState.BLUETOOTH_ON ->{
                postDeviceType()
            }
            BluetoothState.BLUETOOTH_OFF ->{
                val intent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
                // This asks the user to turn Bluetooth on with request code 4; postDeviceType runs
                // from onActivityResult once the user accepts.
                startActivityForResult(intent, 4)
            }
            BluetoothState.BLE_NOT_SUPPORT ->{
                Toast.makeText(SensorApp.instance, "Not Support BLE", Toast.LENGTH_SHORT).show()
            }
            else ->{}
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the enable-Bluetooth request with an OK result continues; a cancelled prompt leaves
        // the type unposted.
        if (requestCode == 4 && resultCode == Activity.RESULT_OK) {
            postDeviceType()
        }
    }

    private fun postDeviceType(){
        // Maps the stored model to the value the view model receives: S3 and S4 give 1, MST01
        // gives 2, MSR01 gives 3 and MTB02 gives 4. For example, clicking the door tile stores S4
        // and posts 1.
        val type = when(selectedType){
            "S3","S4"->1
            "MST01"->2
            "MSR01"->3
            "MTB02"->4
            else -> return
        }
        // Setting value directly, rather than posting it, requires the main thread.
        homeViewModel.countLiveData.value = type
    }
}
