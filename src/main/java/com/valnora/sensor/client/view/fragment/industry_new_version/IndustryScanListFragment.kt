/*
 * Shows a swipe-refreshable, keyword-filtered list of industrial sensors found by a scan view
 * model shared with the host activity, and connects to one once the user confirms a 16-character
 * secret key. In onResume the fragment attaches its observers and asks for permissions. When every
 * permission is granted it checks Bluetooth, clears the list and starts the scan job. The view
 * model's filteredSensors fill the adapter, and scanningState spins the scan icon. Tapping a row
 * records the sensor, prefills its stored key or a default, stores the validated key under the
 * sensor's MAC and connects. The connection-state observer closes the wait dialog and opens the
 * detail screen on ConnectComplete.
 */
package com.valnora.sensor.client.view.fragment.industry_new_version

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
import com.blankj.utilcode.util.ToastUtils
import com.melrelix.common.base.BaseFragment
import com.melrelix.common.fragment.InputMessageDialogFragment
import com.valnora.sensor.ble.enums.BluetoothState
import com.valnora.sensor.ble.utils.BLETool
import com.melrelix.radar.utils.LogUtil
import com.valnora.sensor.client.R
import com.valnora.sensor.client.app.SensorApp
import com.valnora.sensor.client.util.DataStoreUtil
import com.valnora.sensor.client.view.activity.ConnStateActivity
import com.valnora.sensor.client.view.activity.industry_new_version.IndustryHtSensorDetailActivity
import com.valnora.sensor.client.view.adapter.IndustryHtSensorListAdapter
import com.valnora.sensor.client.vm.HomeViewModel
import com.valnora.sensor.client.vm.IndustryHtScanViewModel
import com.valnora.sensor.client.widget.WaitDialogHelper
import com.permissionx.guolindev.request.ExplainScope
import com.permissionx.guolindev.request.ForwardScope
import com.rennotia.industry.bean.IndustrialHtSensor
import com.valnora.sensor.blev3.enums.HtFrameType
import com.rennotia.industry.enums.MSensorConnectionState
import com.rennotia.industry.frames.DeviceStaticInfoFrame
import com.melrelix.radar.utils.LogUtil as IndustryLogUtil
import com.permissionx.guolindev.PermissionX
import app.ui.callback.ClickThrottleListener
import app.ui.callback.ConfirmCallback
import app.util.ToastUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * @description : 设备列表fragment
 * 设备搜索，连接方式、做了输入密钥的逻辑处理
 */


class IndustryScanListFragment : BaseFragment(R.layout.fragment_industry_scan_list) {
    /**
     * activityViewModels gives the instance owned by the host activity, so filterKeyword, scan
     * state and connection state outlive this fragment's view and are shared with other fragments
     * of that activity.
     */
    private val scanViewModel: IndustryHtScanViewModel by activityViewModels() // 用于扫描
    /**
     * Assigned in initViewModel. The toolbar return lambda writes into it, so initViewModel must
     * run before initToolbar.
     */
    private lateinit var homeViewModel: HomeViewModel // 用于返回逻辑
    private lateinit var recyclerView: RecyclerView
    /**
     * Created in initScanAnimation and used by onScanningChanged, so it must exist before
     * observeViewModel attaches the scanning observer in onResume.
     */
    private lateinit var animator: ObjectAnimator


    //搜索设备相关
    private val sensors = mutableListOf<IndustrialHtSensor>()
    /**
     * Created on first access in initRefreshAndListView. The click handler stores the sensor in
     * selectedSensor before the key dialog opens, because ConnectComplete later reads
     * selectedSensor to choose which detail screen to open.
     */
    private val scanListAdapter by lazy {
        IndustryHtSensorListAdapter(null).apply {
            setOnItemClickListener { _, _, position ->
                val current = getItem(position)
                setSelectedSensor(current)
                onSensorClicked(current)
            }
        }
    }

    //连接密钥输入相关
    private var inputDialog: InputMessageDialogFragment = InputMessageDialogFragment.newInstance()
    private lateinit var searchEditText: EditText

    /**
     * Last tapped sensor. It stays set after a failed connection and is replaced on the next tap.
     */
    private var selectedSensor: IndustrialHtSensor? = null
    /**
     * Reset by onRefresh and whenever Bluetooth is found on, so a later switch-off can ask again.
     */
    private var bluetoothPromptShown = false

    /**
     * Order matters: the view model comes before the toolbar that uses it, and the list and
     * animator are ready before onResume's observers can fire.
     */
    override fun initViews(view: View) {
        super.initViews(view)

        initViewModel(view)
        initToolbar(view)
        initSearchView(view)
        initRefreshAndListView(view)
        initScanAnimation(view)

    }

    private fun initViewModel(view: View) {
        homeViewModel = createViewModel(HomeViewModel::class.java)
    }

    private fun initToolbar(view: View) {
        val title = view.findViewById<TextView>(R.id.tv_home_title)
        title.text = getString(R.string.device_list)

        // Pressing the toolbar return button sets the home view model's countLiveData to 0.
        setToolbarReturnFun({
            homeViewModel.countLiveData.value = 0
        })
        val heplBtn=view.findViewById<ImageView>(R.id.iv_home_help)
        heplBtn.setOnClickListener(ClickThrottleListener { onHelpClick(it) })


    }

    private fun onHelpClick(view: View) {
        val intent = Intent(requireActivity(), ConnStateActivity::class.java)
        // ConnStateActivity receives the extra "success" with the value "exception".
        intent.putExtra("success", "exception")
        startActivity(intent)
    }

    private fun initSearchView(view: View) {
        //搜索栏的点击功能

        // search
        searchEditText = view.findViewById(R.id.et_filter_device)
        // Each edit stores the trimmed text as the view model's filterKeyword, so "  ab " becomes
        // "ab". The filtering itself happens in the view model and shows up here through
        // filteredSensors.
        searchEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // 当文本变化时，执行过滤操作
                scanViewModel.filterKeyword = s.toString().trim()
            }
        })
        // Returning true consumes the action only for an Enter key event. IME actions that arrive
        // with a null event return false and keep their default handling.
        searchEditText.setOnEditorActionListener { _, _, event ->
            isEnterKey(event)
        }
    }

    private fun isEnterKey(event: KeyEvent?): Boolean {
        // A null event compares null with KEYCODE_ENTER, which gives false.
        return event?.keyCode == KeyEvent.KEYCODE_ENTER
    }
    private fun initRefreshAndListView(view: View) {
        //刷新
        val srl = view.findViewById<SwipeRefreshLayout>(R.id.srl_scan)
        srl.setOnRefreshListener {
            onRefresh(srl)
        }

        ///列表
        recyclerView = view.findViewById(R.id.rv_device_list)
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        recyclerView.adapter = scanListAdapter
    }

    /**
     * Clears the rows and resets the Bluetooth prompt flag so a pull can ask again, then re-runs
     * the permission flow. The spinner is hidden at once, without waiting for scan results.
     */
    private fun onRefresh(srl: SwipeRefreshLayout) {
        lifecycleScope.launch(Dispatchers.Main) {
            scanListAdapter.setList(null)
            bluetoothPromptShown = false
            requestScanPermissions()
            srl.isRefreshing = false
        }
    }
    private fun requestScanPermissions() {
        // From Android 12 (API S) the Bluetooth runtime permissions are requested alongside
        // location. Older versions ask only for the two location permissions.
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
        }.toList()
        // PermissionX shows the reason dialog for denials it may ask again and the settings dialog
        // for permanent denials, then reports the outcome to onPermissionResult.
        val request = PermissionX.init(this).permissions(permissions)
        request.onExplainRequestReason(::onPermissionExplained)
        request.onForwardToSettings(::onPermissionDenied)
        request.request(::onPermissionResult)
    }

    private fun onPermissionExplained(scope: ExplainScope, deniedList: MutableList<String>, isFirstRequest: Boolean) {
        val message = getString(R.string.need_permission_continue)
        val positive = getString(R.string.ok)
        val negative = getString(R.string.cancel)
        scope.showRequestReasonDialog(deniedList, message, positive, negative)
    }

    private fun onPermissionDenied(scope: ForwardScope, deniedList: MutableList<String>) {
        val message = getString(R.string.allow_permission_in_settings)
        val positive = getString(R.string.ok)
        val negative = getString(R.string.cancel)
        scope.showForwardToSettingsDialog(deniedList, message, positive, negative)
    }

    /**
     * Only a full grant continues. A partial denial starts nothing until the next request from
     * refresh, show or resume.
     */
    private fun onPermissionResult(allGranted: Boolean, grantedList: MutableList<String>, deniedList: MutableList<String>) {
        if (allGranted) {
            checkBluetooth()
        }
    }

    /**
     * Spins the scan button one full turn every 1500 ms, repeating until onScanningChanged cancels
     * it.
     */
    private fun initScanAnimation(view: View) {
        animator = ObjectAnimator.ofFloat(
            view.findViewById<ImageButton>(R.id.ib_home_scan),
            "rotation", 0f, 360f
        )
        animator.duration = 1500
        animator.repeatCount = ObjectAnimator.INFINITE
    }

    /**
     * Only binds the connection listener. The scan itself starts in clearDevices through
     * startScanJob.
     */
    private fun startScan() {
        scanViewModel.bindConnectionListener()
    }

    override fun getToolbarId(): Int = R.id.toolbar_home

    /**
     * When shown and hidden as a fragment, onResume does not run again. Showing therefore repeats
     * the permission flow, which restarts scanning, and hiding stops any running scan.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        IndustryLogUtil.d("onHiddenChanged", "hidden=${hidden}")
        if (hidden) {
            stopScanIfRunning()
        } else {
            requestScanPermissions()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        stopScanIfRunning()
    }

    /**
     * Observers are removed here and attached again in onResume. LiveData hands its current value
     * to an observer that is attached again, so the latest scan, list and connection values are
     * replayed on resume.
     */
    override fun onPause() {
        super.onPause()
        unobserveViewModel()
    }

    override fun onResume() {
        super.onResume()
        observeViewModel()
        requestScanPermissions()
    }

    private fun observeViewModel() {
        startScan()
        scanViewModel.scanningState.observe(viewLifecycleOwner, scanningObserver)
        scanViewModel.filteredSensors.observe(viewLifecycleOwner, sensorsObserver)
        // Unlike the other two, connectionState is observed with the fragment itself as owner
        // rather than viewLifecycleOwner. Removing it in onPause keeps resumes from stacking
        // duplicate registrations.
        scanViewModel.connectionState.observe(this, connectionStateObserver)
    }

    private fun unobserveViewModel() {
        scanViewModel.scanningState.removeObserver(scanningObserver)
        scanViewModel.filteredSensors.removeObserver(sensorsObserver)
        scanViewModel.connectionState.removeObserver(connectionStateObserver)
    }

    private val connectionStateObserver = Observer<MSensorConnectionState?> {
        onConnectionStateChanged(it)
    }

    private val scanningObserver = Observer<Boolean> { isScanning ->
        onScanningChanged(isScanning)
    }

    private val sensorsObserver = Observer<List<IndustrialHtSensor>> { list ->
        onSensorsChanged(list)
    }

    /**
     * An empty list is ignored, so the rows already shown stay visible. A non-empty list replaces
     * the contents of sensors, and the adapter is pointed at that list.
     */
    private fun onSensorsChanged(list: List<IndustrialHtSensor>) {
        if (list.isNotEmpty()) {
            sensors.clear()
            sensors.addAll(list)
            if (sensors.isNotEmpty()) {
                scanListAdapter.setList(sensors)
            } else {
                scanListAdapter.setList(null)
                scanListAdapter.setEmptyView(createEmptyView())
            }
        }
    }

    private fun onScanningChanged(isScanning: Boolean) {
        if (isScanning) {
            animator.start()
        } else {
            animator.cancel()
        }
    }

    /**
     * BLETool classifies the adapter state. Unsupported shows a toast, off asks to enable
     * Bluetooth at most once, on starts a fresh scan, and any other state does nothing.
     */
    private fun checkBluetooth() {
        when (BLETool.checkBluetooth(requireActivity())) {
            BluetoothState.BLE_NOT_SUPPORT -> Toast.makeText(
                SensorApp.getAppContext(),
                "Not Support BLE",
                Toast.LENGTH_SHORT
            ).show()

            // onResume checks again, so the request is shown once until Bluetooth is on or the
            // list is refreshed.
            BluetoothState.BLUETOOTH_OFF -> if (!bluetoothPromptShown) {
                bluetoothPromptShown = true
                startActivityForResult(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 4)
            }

            // Clearing the flag here lets a later switch-off prompt again. clearDevices then
            // empties the list and starts the scan job.
            BluetoothState.BLUETOOTH_ON -> {
                bluetoothPromptShown = false
                clearDevices()
            }
            else -> {}
        }
    }

    private fun clearDevices() {
        scanListAdapter.setList(null)
        scanViewModel.startScanJob()
    }

    /**
     * Checks isScanning first, so stopScan is only called while a scan is active.
     */
    private fun stopScanIfRunning() {
        if (scanViewModel.isScanning()) {
            scanViewModel.stopScan()
        }
    }

    private fun onSensorClicked(sensor: IndustrialHtSensor) {
        connectSensor(sensor)
    }


    /**
     * The stored key is looked up by MAC address. A blank result, as when nothing has been stored
     * yet, falls back to the built-in default, which is only prefilled in the dialog and still has
     * to pass the length check.
     */
    private fun connectSensor(sensor: IndustrialHtSensor) {
        var secretKey: String = getSecretKey(sensor.macAddress)
        if (secretKey.isBlank()) {
            secretKey = "3141592653589793" //默认密钥
        }
        showSecretKeyDialog(sensor, secretKey)
    }


    /**
     * onPositive rejects a null input, and any input whose length is not exactly 16 with a toast,
     * leaving the dialog open. A 15-character key shows the length error, and only a 16-character
     * key reaches submitSecretKey.
     */
    private fun showSecretKeyDialog(sensor: IndustrialHtSensor, defaultKey: String) {
        val title = getString(R.string.input_secret_key_title)
        val message = getString(R.string.input_secret_key_text)
        // Each call replaces the inputDialog field, so the dismiss calls in the callbacks and in
        // submitSecretKey act on the dialog currently shown.
        inputDialog = InputMessageDialogFragment.newInstance(title, defaultKey, message).apply {
            setMaxLength(16)
            setConfirmCallback(object : ConfirmCallback() {
                override fun onPositive(input: String?) {
                    if (input == null) {
                        ToastUtil.showToast(this@IndustryScanListFragment.getString(R.string.not_input_secret))
                        return
                    }
                    if (TextUtils.isEmpty(input) || input.length != 16) {
                        ToastUtil.showToast(this@IndustryScanListFragment.getString(R.string.key_length_error))
                        return
                    }
                    LogUtil.e("setOnSelectCallback", sensor.macAddress + " 发送密码")
                    submitSecretKey(input, sensor)
                }

                override fun onNegative() {
                    inputDialog.dismiss()
                }
            })
        }
        inputDialog.show(childFragmentManager, "input_password")
    }

    // 保存密钥到 DataStore（存储在本地）
    private fun saveSecretKey(key: String, secretKey: String) {
        // The storage key is the MAC address followed by the "device_secret_key" suffix, so each
        // sensor keeps its own key.
        DataStoreUtil.putData(key + "device_secret_key", secretKey)
    }

    // 从 DataStore（本地存储）取密钥
    private fun getSecretKey(key: String): String {
        return DataStoreUtil.getStringData(key + "device_secret_key")
    }

    // 保存密钥带连接器
    private fun submitSecretKey(secretKey: String, sensor: IndustrialHtSensor) {
        // The scan stops before connecting. The key is given to the view model before
        // connectSensor so the connection uses it. It is saved before the outcome is known, so a
        // key that fails is still prefilled next time.
        stopScanIfRunning()
        inputDialog.dismiss()
        setSecretKey(secretKey)
        saveSecretKey(sensor.macAddress, secretKey)
        connectDevice(sensor)
    }

    private fun setSelectedSensor(sensor: IndustrialHtSensor) {
        selectedSensor = sensor
    }

    private fun setSecretKey(secretKey: String) {
        scanViewModel.setSecretKey(secretKey)
    }

    /**
     * The wait dialog closes only when the observer sees ConnectComplete or Disconnect. Connecting
     * and Connected leave it up.
     */
    private fun connectDevice(sensor: IndustrialHtSensor) {
        lifecycleScope.launch(Dispatchers.Main) {
            WaitDialogHelper.show()
            scanViewModel.connectSensor(sensor)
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

            // After the dialog closes, a null selectedSensor ends the method without navigation.
            MSensorConnectionState.ConnectComplete -> {
                Log.d("connectionListener", "ConnectionState.ConnectComplete")
                WaitDialogHelper.dismiss()
                val localSelectedDevice =
                    selectedSensor ?: return  //等需要判空再使用‘?:’，此语法即为判空
                openSensorDetail(localSelectedDevice)
            }

            MSensorConnectionState.Disconnect -> {
                Log.d("connectionListener", "ConnectionState.Disconnect")
                WaitDialogHelper.dismiss()
                ToastUtils.showLong("connect fail")
            }

            else -> {}
        }
    }

    private fun openSensorDetail(sensor: IndustrialHtSensor) {
        // The static-info frame supplies the firmware version. If the frame is null, the extra is
        // an empty string.
        val frame = sensor.getMinewFrame(HtFrameType.DEVICE_STATIC_INFO_FRAME)
        val info = frame as DeviceStaticInfoFrame?
        val intent = Intent(activity, IndustryHtSensorDetailActivity::class.java)
        intent.putExtra("mac_key", sensor.macAddress)
        intent.putExtra("firmware_key_key", info?.firmwareVersion ?: "")
        startActivity(intent)
    }

    /**
     * recyclerView is passed only for layout parameters, and attachToRoot is false so the adapter
     * can attach the view itself.
     */
    private fun createEmptyView(): View {
        return layoutInflater.inflate(
            R.layout.include_empty_device,
            recyclerView,
            false
        )
    }
}
