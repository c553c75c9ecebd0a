/*
 * Lists nearby radar sensors from a Bluetooth scan, lets the user filter them by text, connects to
 * a tapped sensor with a 16-character secret key, and opens its detail screen once the connection
 * completes. Each resume, each un-hide and each pull-to-refresh runs requestPermissions, then
 * checkBluetoothState, then clearDeviceList. That chain starts the scan job in the activity-scoped
 * RadarScanViewModel only when every permission is granted and Bluetooth is on. LiveData from the
 * view model drives the screen: scanning state spins the scan icon, the filtered list is sorted by
 * signal strength, and connection state closes the wait dialog. Observers are attached in onResume
 * and removed in onPause.
 */
package com.valnora.sensor.client.view.fragment.radar

import android.Manifest
import android.animation.ObjectAnimator
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.os.Build
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.permissionx.guolindev.PermissionX
import app.ui.callback.ClickThrottleListener
import app.ui.callback.ConfirmCallback
import app.util.ToastUtil

import com.melrelix.common.base.BaseFragment
import com.melrelix.common.fragment.InputMessageDialogFragment
import com.melrelix.radar.bean.RadarSensor
import com.melrelix.radar.enums.MSensorConnectionState
import com.melrelix.radar.frames.DeviceStaticInfoFrame
import com.melrelix.radar.frames.RadarAdvertisingFrameType
import com.valnora.sensor.ble.enums.BluetoothState
import com.valnora.sensor.ble.utils.BLETool
import com.melrelix.radar.utils.LogUtil
import com.valnora.sensor.client.R
import com.valnora.sensor.client.app.SensorApp
import com.valnora.sensor.client.util.DataStoreUtil
import com.valnora.sensor.client.view.activity.ConnStateActivity
import com.valnora.sensor.client.view.activity.radar.RadarMonitorDetailActivity
import com.valnora.sensor.client.view.adapter.RadarMonitorSensorListAdapter
import com.valnora.sensor.client.vm.HomeViewModel
import com.valnora.sensor.client.vm.RadarScanViewModel
import com.valnora.sensor.client.widget.WaitDialogHelper

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class RadarScanListFragment : BaseFragment(R.layout.fragment_radar_scan_list) {

    private lateinit var searchEditText: EditText
    private lateinit var recyclerView: RecyclerView
    private lateinit var animator: ObjectAnimator
    /**
     * The sensor tapped most recently; onConnectionStateChanged reads it at ConnectComplete to
     * decide which detail screen to open, and it stays set after that.
     */
    private var pendingSensor: RadarSensor? = null
    /**
     * True while an enable-Bluetooth request has been launched and not yet answered by Bluetooth
     * being on; onHiddenChanged and pull-to-refresh reset it so the request can appear again.
     */
    private var bluetoothPromptShown = false

    /**
     * Scoped to the activity, so scan state, the filter keyword and the secret key are shared with
     * other fragments of the same activity.
     */
    private val radarViewModel: RadarScanViewModel by activityViewModels()

    /**
     * Local copy of the latest list, sorted here before it goes to the adapter.
     */
    private val sensorList = mutableListOf<RadarSensor>()

    private val scanListAdapter by lazy {
        RadarMonitorSensorListAdapter(null).apply {
            // A tap records the sensor first, so that ConnectComplete can find it later, and then
            // opens the key dialog.
            setOnItemClickListener { _, _, position ->
                val sensor = getItem(position)
                setPendingSensor(sensor)
                startConnection(sensor)
            }
        }
    }

    /**
     * The observers are kept as fields so that unobserveViewModel can remove the same instances;
     * new lambdas would not match the registered ones.
     */
    private val scanningObserver = Observer<Boolean> { isScanning ->
        onScanningChanged(isScanning)
    }

    private val sensorListObserver = Observer<List<RadarSensor>> { list ->
        onSensorListChanged(list)
    }

    private val connectionObserver = Observer<MSensorConnectionState> { state ->
        onConnectionStateChanged(state)
    }

    private lateinit var homeViewModel: HomeViewModel

    override fun getToolbarId(): Int? = R.id.toolbar_home

    /**
     * Cancel leaves the icon at whatever angle it had reached; start begins the spin again from 0
     * degrees.
     */
    private fun onScanningChanged(isScanning: Boolean) {
        if (isScanning) {
            animator.start()
        } else {
            animator.cancel()
        }
    }

    /**
     * initScanAnimator runs here, before onResume attaches the scanning observer, so the lateinit
     * animator exists before any scanning state arrives.
     */
    override fun initViews(containerView: View) {
        super.initViews(containerView)
        homeViewModel = createViewModel(HomeViewModel::class.java)
        initToolbar(containerView)
        initSearchBox(containerView)
        initRefreshAndListView(containerView)
        initScanAnimator(containerView)
    }

    /**
     * Stops a running scan when the view goes away, so the view model does not keep scanning for a
     * screen that no longer exists.
     */
    override fun onDestroyView() {
        super.onDestroyView()

        stopScan()
    }

    /**
     * A hide or show transaction does not call onResume again, so showing the fragment restarts
     * the permission and scan chain here and lets the Bluetooth request appear once more.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        com.melrelix.radar.utils.LogUtil.d("onHiddenChanged", "hidden=$hidden")
        if (hidden) {
            stopScan()
        } else {
            bluetoothPromptShown = false
            startPermissionRequest()
        }
    }

    override fun onPause() {
        super.onPause()
        unobserveViewModel()
    }

    override fun onResume() {
        super.onResume()
        observeViewModel()
        startPermissionRequest()
    }

    private fun observeViewModel() {
        radarViewModel.bindConnectionListener()
        scanningObserver?.let { radarViewModel.scanningState.observe(viewLifecycleOwner, it) }

        sensorListObserver?.let { radarViewModel.filteredSensors.observe(viewLifecycleOwner, it) }

        // Connection state is observed with the fragment's own lifecycle, while the other two use
        // the view's lifecycle.
        connectionObserver?.let { radarViewModel.connectionState.observe(this, it) }
    }

    private fun unobserveViewModel() {
        scanningObserver?.let { radarViewModel.scanningState.removeObserver(it) }
        sensorListObserver?.let { radarViewModel.filteredSensors.removeObserver(it) }
        connectionObserver?.let { radarViewModel.connectionState.removeObserver(it) }
    }

    private fun initRefreshAndListView(containerView: View) {
        val refreshLayout = containerView.findViewById<SwipeRefreshLayout>(R.id.srl_scan)
        // A refresh empties the list and reruns the permission and scan chain, then hides the
        // spinner at once instead of waiting for scan results.
        refreshLayout.setOnRefreshListener {
            lifecycleScope.launch(Dispatchers.Main) {
                scanListAdapter.setList(null)
                bluetoothPromptShown = false
                startPermissionRequest()
                refreshLayout.isRefreshing = false
            }
        }
        recyclerView = containerView.findViewById(R.id.rv_device_list)
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        recyclerView.adapter = scanListAdapter
    }

    private fun initSearchBox(containerView: View) {
        searchEditText = containerView.findViewById(R.id.et_filter_device)
        searchEditText.hint = getString(R.string.et_input_filter_mac_hint)
        searchEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            // Each edit writes the trimmed text to the view model's filterKeyword; this fragment
            // does no filtering itself and only shows what filteredSensors emits.
            override fun afterTextChanged(s: Editable?) {
                val value = s.toString().trim()
                radarViewModel.filterKeyword = value
            }
        })
        // Returns true only for Enter key events, which consumes them; any other editor action is
        // left to the default handling.
        searchEditText.setOnEditorActionListener { v, actionId, event ->
            event != null && event.keyCode == KeyEvent.KEYCODE_ENTER
        }
    }

    private fun initToolbar(containerView: View) {
        containerView.findViewById<TextView>(R.id.tv_home_title).text = getString(R.string.device_list)
        // The toolbar back action resets homeViewModel.countLiveData to 0.
        setToolbarReturnFun({ homeViewModel.countLiveData.value = 0 })
        val helpIcon = containerView.findViewById<ImageView>(R.id.iv_home_help)
        helpIcon.setOnClickListener(ClickThrottleListener {
            val intent = Intent(requireActivity(), ConnStateActivity::class.java)
            intent.putExtra("success", "exception")
            this@RadarScanListFragment.startActivity(intent)
        })
    }

    private fun initScanAnimator(containerView: View) {
        val scanIcon = containerView.findViewById<ImageButton>(R.id.ib_home_scan)
        // One full turn every 1500 ms, repeated until onScanningChanged cancels it.
        animator = ObjectAnimator.ofFloat(scanIcon, "rotation", 0f, 360f)
        animator.duration = 1500
        animator.repeatCount = ObjectAnimator.INFINITE
    }

    private fun requestPermissions() {
        // From Android 12 (API S) the runtime Bluetooth permissions are requested as well as
        // location; older versions ask for location only.
        val permissions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            arrayOf(
                Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_ADVERTISE,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
            )
        } else {
            arrayOf(
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
            )
        }
        // Denied permissions lead to a rationale dialog, and permanently denied ones to a prompt
        // to open settings. Bluetooth is checked only when every permission is granted, so a
        // partial grant leaves the screen without a scan.
        PermissionX.init(this).permissions(permissions.toList()).onExplainRequestReason { scope, deniedList, beforeRequest ->
            val permissionPrompt = getString(R.string.need_permission_continue)
            val ok = getString(R.string.ok)
            val cancel = getString(R.string.cancel)
            scope.showRequestReasonDialog(deniedList, permissionPrompt, ok, cancel)
        }.onForwardToSettings { scope, deniedList ->
            val allow = getString(R.string.allow_permission_in_settings)
            val ok = getString(R.string.ok)
            val cancel = getString(R.string.cancel)
            scope.showForwardToSettingsDialog(deniedList, allow, ok, cancel)
        }.request { allGranted, grantedList, deniedList ->
            if (allGranted) {
                checkBluetoothState()
            }
        }
    }

    private fun startPermissionRequest() {
        requestPermissions()
    }

    private fun checkBluetoothState() {
        val bluetoothState = BLETool.checkBluetooth(requireActivity())
        when (bluetoothState) {
            BluetoothState.BLE_NOT_SUPPORT -> {
                // Uses the application instance as the toast context rather than the fragment.
                Toast.makeText(SensorApp.instance, "Not Support BLE", Toast.LENGTH_SHORT).show()
            }
            BluetoothState.BLUETOOTH_OFF -> {
                val enableBtIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
                // The system enable-Bluetooth screen pauses this fragment. onResume then runs the
                // permission and Bluetooth check again, so the scan starts if Bluetooth was turned
                // on. The request is shown once until Bluetooth is on or the list is refreshed.
                if (!bluetoothPromptShown) {
                    bluetoothPromptShown = true
                    startActivityForResult(enableBtIntent, 0x04)
                }
            }
            BluetoothState.BLUETOOTH_ON -> {
                // Reset here so that, if Bluetooth is switched off later, the next check shows the
                // enable request again.
                bluetoothPromptShown = false
                clearDeviceList()
            }
            else -> {
            }
        }
    }

    /**
     * Empties the adapter before the scan job starts, so no entries from an earlier scan stay on
     * screen.
     */
    private fun clearDeviceList() {
        scanListAdapter.setList(null)
        radarViewModel.startScanJob()
    }

    /**
     * An empty list shows the empty-state view; any other list is copied and sorted by descending
     * rssi. For example, rssi values -70, -40 and -55 end up in the order -40, -55, -70, because
     * o2.rssi - o1.rssi is positive when o2 is stronger.
     */
    private fun onSensorListChanged(list: List<RadarSensor>) {
        if (list.isNotEmpty()) {
            sensorList.clear()
            sensorList.addAll(list)
            if (sensorList.isNotEmpty()) {
                sensorList.sortWith { o1, o2 -> o2.rssi - o1.rssi }
                scanListAdapter.setList(sensorList)
            } else {
                scanListAdapter.setList(null)
                scanListAdapter.setEmptyView(createEmptyView())
            }
        } else {
            scanListAdapter.setList(null)
            scanListAdapter.setEmptyView(createEmptyView())
        }
    }

    private fun createEmptyView(): View {
        // Inflated with the RecyclerView as its parent but not attached to it, so its layout
        // params suit the list.
        return layoutInflater.inflate(R.layout.include_empty_device, recyclerView, false)
    }

    /**
     * Replaced each time the key dialog opens; the confirm callback always acts on the instance
     * currently held in this field.
     */
    private var inputDialog: InputMessageDialogFragment = InputMessageDialogFragment.newInstance()
    private fun showSecretKeyDialog(radarSensor: RadarSensor, hisSecret: String) {
        val title = getString(R.string.input_secret_key_title)
        val hint = getString(R.string.input_secret_key_text)
        inputDialog = InputMessageDialogFragment.newInstance(title, hisSecret, hint)
        inputDialog.setMaxLength(16)
        inputDialog.setConfirmCallback(object : ConfirmCallback() {
            override fun onNegative() {
                inputDialog.dismiss()
            }

            // A null value shows a toast and keeps the dialog open. A value of exactly 16
            // characters stops the scan, closes the dialog, passes the key to the view model,
            // saves it for this MAC address and connects. Any other length, for example 15
            // characters, shows a length error and keeps the dialog open.
            override fun onPositive(value: String?) {
                val secretH = value
                if (secretH == null) {
                    val tip1 = getString(R.string.not_input_secret)
                    ToastUtil.showToast(tip1)
                    return
                }
                if (!(TextUtils.isEmpty(secretH) || secretH.length != 16)) {
                    // The log shows only asterisks, one for each character of the key, never the
                    // key itself.
                    LogUtil.e(
                        "setOnSelectCallback",
                        "${radarSensor.macAddress} " + "发送密码是：" + "*".repeat(secretH.length)
                    )
                    stopScanning()
                    inputDialog.dismiss()
                    setSecretKey(secretH)
                    val mac = radarSensor.macAddress
                    saveKeyFor(mac, secretH)
                    connectSensor(radarSensor)
                } else {
                    val tip = getString(R.string.key_length_error)
                    ToastUtil.showToast(tip)
                }
            }
        })
        inputDialog.show(childFragmentManager, "input_password")
    }

    private fun stopScanning() {
        stopScan()
    }

    private fun setSecretKey(secretKey: String) {
        radarViewModel.setSecretKey(secretKey)
    }

    private fun saveKeyFor(mac: String, secretKey: String) {
        saveSecretKey(mac, secretKey)
    }

    private fun saveSecretKey(mac: String, secretKey: String) {
        // The storage key is the MAC address followed by the fixed suffix, so each device keeps
        // its own saved secret.
        DataStoreUtil.putData(mac + "device_secret_key", secretKey)
    }

    private fun loadSecretKey(mac: String): String {
        return DataStoreUtil.getStringData(mac + "device_secret_key")
    }

    private fun initiateConnection(radarSensor: RadarSensor) {
        val secretHis = loadSecretKey(radarSensor.macAddress)
        // Fall back to the default device key when none was saved for this device
        val secretKey = if (secretHis.isBlank()) {
            "3141592653589793"
        } else {
            secretHis
        }
        // The key is never used directly: the user always confirms or edits it in the dialog
        // before connecting.
        showSecretKeyDialog(radarSensor, secretKey)
    }

    private fun connectSensor(radarSensor: RadarSensor) {
        connectDevice(radarSensor)
    }

    private fun connectDevice(radarSensor: RadarSensor) {
        // The wait dialog opens before the connect call and closes only when
        // onConnectionStateChanged sees ConnectComplete or Disconnect.
        lifecycleScope.launch(Dispatchers.Main) {
            WaitDialogHelper.show()
            radarViewModel.connectSensor(radarSensor)
        }
    }

    private fun onConnectionStateChanged(state: MSensorConnectionState?) {
        when (state) {
            MSensorConnectionState.Connecting -> {
                Log.d("connectionListener", "ConnectionState.Connecting")
            }
            MSensorConnectionState.Connected -> {
                Log.d("connectionListener", "ConnectionState.Connected")
            }
            MSensorConnectionState.ConnectComplete -> {
                Log.d("connectionListener", "ConnectionState.Connect_Complete")
                WaitDialogHelper.dismiss()

                // After the wait dialog closes, nothing more happens if no sensor has been tapped.
                val sensor = pendingSensor ?: return
                openDeviceDetail(sensor)
            }
            MSensorConnectionState.Disconnect -> {
                Log.d("connectionListener", "ConnectionState.Disconnect")
                WaitDialogHelper.dismiss()
            }
            else -> {
            }
        }
    }

    private fun openDeviceDetail(radarSensor: RadarSensor) {
        // The static-info frame may be absent; the firmware extra then falls back through orEmpty
        // rather than being null.
        val frame = radarSensor.getMinewFrame(
            RadarAdvertisingFrameType.DEVICE_STATIC_INFO_FRAME
        ) as DeviceStaticInfoFrame?
        val intent = Intent(activity, RadarMonitorDetailActivity::class.java)
        intent.putExtra("mac_key", radarSensor.macAddress)
        intent.putExtra("firmware_key_key", frame?.firmwareVersion.orEmpty())
        startActivity(intent)
    }

    private fun startConnection(radarSensor: RadarSensor) {
        initiateConnection(radarSensor)
    }

    private fun setPendingSensor(sensor: RadarSensor) {
        pendingSensor = sensor
    }

    private fun stopScan() {
        // Calls stopScan on the view model only while a scan is running, so onDestroyView and a
        // hide do nothing when no scan is active.
        if (radarViewModel.isScanning()) {
            radarViewModel.stopScan()
        }
    }
}
