/*
 * Lists nearby asset tag sensors found by a Bluetooth scan, with filters by address and signal
 * strength and a secret key passed to the shared scan view model. Setup in initViews wires the
 * views, subscribes to the view model's scanning state and device list, and starts the permission
 * chain. That chain runs from a permission request, to a Bluetooth state check, to an optional
 * enable-Bluetooth screen, and ends in startScanning. Scan results arrive through LiveData, are
 * copied into scanResults, optionally sorted by RSSI, and shown in the adapter and the title
 * count. Hiding the fragment drops the observers and stops scanning; showing it again
 * re-subscribes and repeats the permission chain.
 */
package com.valnora.sensor.client.view.fragment.mtb02

import android.Manifest
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.os.Build
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.ui.callback.ClickThrottleListener
import app.ui.callback.ConfirmCallback
import app.util.ToastUtil
import com.permissionx.guolindev.PermissionX
import app.sensor.assettag.AssetTagSensor
import com.blankj.utilcode.util.LogUtils
import com.kongzue.dialogx.dialogs.CustomDialog
import com.kongzue.dialogx.interfaces.OnBindView
import com.melrelix.common.base.BaseFragment
import com.melrelix.common.fragment.InputMessageDialogFragment
import com.valnora.sensor.ble.enums.BluetoothState
import com.valnora.sensor.ble.utils.BLETool
import com.melrelix.radar.utils.LogUtil
import com.valnora.sensor.client.R
import com.valnora.sensor.client.app.SensorApp
import com.valnora.sensor.client.util.StringHelper
import com.valnora.sensor.client.view.activity.ConnStateActivity
import com.valnora.sensor.client.view.adapter.AssetTagSensorListAdapter
import com.valnora.sensor.client.vm.AssetTagScanViewModel
import com.valnora.sensor.client.vm.HomeViewModel
import com.permissionx.guolindev.request.ExplainScope
import com.permissionx.guolindev.request.ForwardScope
import kotlin.math.abs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AssetTagScanListFragment : BaseFragment(R.layout.fragment_asset_tag_scan_list) {
    /**
     * Scoped to the activity, so the scan state, filters and key set here are shared with any
     * other fragment of the same activity that uses this view model.
     */
    private val scanViewModel: AssetTagScanViewModel by activityViewModels()

    /**
     * Working copy of the latest non-empty result list, sorted in place and handed to the adapter.
     */
    private val scanResults = ArrayList<AssetTagSensor>()
    /**
     * Last accepted 32-character hex key, prefilled when the key dialog is reopened.
     */
    private var secretKey = ""
    /**
     * Slider values 30 to 100, which are 71 entries at indices 0 to 70; the filter dialog maps
     * slider index i to an RSSI of -rssiOptions[i].
     */
    val rssiOptions = (30..100).toList()

    /**
     * Created on first use with no items; the list is filled later with setList.
     */
    private val scanListAdapter by lazy { AssetTagSensorListAdapter(null) }

    private lateinit var titleTv: TextView
    private lateinit var filterRootLayout: ConstraintLayout
    /**
     * Empty means no address filter; it is mirrored into scanViewModel.macFilter whenever the
     * filter dialog reports a change.
     */
    private var filterAddress = ""
    // -100 means no RSSI filter is set
    private var filterRssi = -100
    private var secretDialog = InputMessageDialogFragment.newInstance()
    private lateinit var recyclerView: RecyclerView
    private lateinit var scanAnimator: ObjectAnimator
    /**
     * Kept as fields so the same instances can be removed in unobserveViewModel and added again in
     * observeViewModel.
     */
    private val scanListObserver = Observer<List<AssetTagSensor>> { onScanListChanged(it) }
    private val scanningObserver = Observer<Boolean> { onScanningChanged(it) }
    companion object {
        // When true, scan results are sorted by descending RSSI
        var isSortByRssi: Boolean = true
    }

    /**
     * Android 12 (API 31, S) and later need the runtime Bluetooth scan, connect and advertise
     * permissions in addition to location, while older versions only need location for BLE
     * scanning.
     */
    private fun requestPermissions() {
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

        // Scanning continues only from onPermissionGranted, and only when every requested
        // permission is granted; if any is denied, nothing further happens.
        PermissionX.init(this)
            .permissions(permissions.asList())
            .onExplainRequestReason(::showPermissionRationale)
            .onForwardToSettings(::showSettingsRedirect)
            .request(::onPermissionGranted)
    }

    private fun showPermissionRationale(scope: ExplainScope, deniedList: List<String>, beforeRequest: Boolean) {
        val message = getString(R.string.need_permission_continue)
        val positiveButton = getString(R.string.ok)
        val negativeButton = getString(R.string.cancel)
        scope.showRequestReasonDialog(deniedList, message, positiveButton, negativeButton)
    }

    private fun showSettingsRedirect(scope: ForwardScope, deniedList: List<String>) {
        val message = getString(R.string.allow_permission_in_settings)
        val positiveButton = getString(R.string.ok)
        val negativeButton = getString(R.string.cancel)
        scope.showForwardToSettingsDialog(deniedList, message, positiveButton, negativeButton)
    }

    /**
     * grantedList and deniedList are not read; only the all-or-nothing flag decides whether to go
     * on.
     */
    private fun onPermissionGranted(allGranted: Boolean, grantedList: List<String>, deniedList: List<String>) {
        if (allGranted) {
            ensureBluetoothEnabled()
        }
    }

    /**
     * Any other state returned by BLETool is ignored and does not scan.
     */
    private fun ensureBluetoothEnabled() {
        when (BLETool.checkBluetooth(requireActivity())) {
            BluetoothState.BLUETOOTH_ON -> startScanning()
            BluetoothState.BLUETOOTH_OFF -> enableBluetooth()
            BluetoothState.BLE_NOT_SUPPORT -> Toast.makeText(SensorApp.instance, "Not Support BLE", Toast.LENGTH_SHORT).show()
            else -> Unit
        }
    }

    private fun enableBluetooth() {
        val intent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
        // Request code 4 must match the check in onActivityResult, which starts the scan once the
        // user turns Bluetooth on.
        startActivityForResult(intent, 4)
    }

    private fun initScanAnimation(view: View) {
        // Spins the scan button one full turn every 1.5 seconds, forever, until onScanningChanged
        // cancels it.
        scanAnimator = ObjectAnimator.ofFloat(
            view.findViewById<ImageButton>(R.id.ib_home_scan),
            "rotation",
            0f,
            360f
        ).apply {
            duration = 1500
            repeatCount = ValueAnimator.INFINITE
        }
    }

    private fun initFilterView(view: View) {
        filterRootLayout = view.findViewById(R.id.filter_root_layout)
        val leftView = view.findViewById<LinearLayout>(R.id.filter_left_layout)
        val rightView = view.findViewById<LinearLayout>(R.id.key_right_layout)
        val filterTv = view.findViewById<AppCompatTextView>(R.id.show_filter_data_tv)
        leftView.setOnClickListener { onFilterClicked(filterTv) }
        rightView.setOnClickListener { showSecretKeyDialog(secretKey) }
    }

    /**
     * The callback fires live on every edit in the filter dialog, so the fields, the view model
     * and the label change while the dialog is still open. For example, address "AA:BB" with rssi
     * -60 shows "AA:BB ,-60 dBm", address alone shows just the address, and -100 counts as no RSSI
     * filter.
     */
    private fun onFilterClicked(tv: AppCompatTextView) {
        showFilterDialog(filterAddress, filterRssi) { address, rssi ->
            filterAddress = address
            filterRssi = rssi
            scanViewModel.macFilter = address
            scanViewModel.rssiThreshold = rssi
            when {
                address.isNotEmpty() && rssi != -100 -> tv.text = "$address ,${rssi} dBm"
                address.isNotEmpty() && rssi == -100 -> tv.text = address
                address.isEmpty() && rssi != -100 -> tv.text = "$rssi dBm"
                else -> tv.text = ""
            }
        }
    }

    private fun observeViewModel() {
        scanViewModel.scanningState.observe(viewLifecycleOwner, scanningObserver)
        scanViewModel.deviceResult.observe(viewLifecycleOwner, scanListObserver)
    }

    private lateinit var homeViewModel: HomeViewModel

    /**
     * The refresh listener needs the layout itself so that onRefresh can hide the spinner.
     */
    private fun initRefreshAndListView(view: View) {
        view.findViewById<SwipeRefreshLayout>(R.id.srl_scan).apply {
            setOnRefreshListener { onRefresh(this) }
        }

        LogUtils.i("initRefreshAndListView")
        recyclerView = view.findViewById(R.id.rv_device_list)
        recyclerView.layoutManager = LinearLayoutManager(requireContext()).apply {
            // Prefetch and a pool of 10 views for view type 0 keep more rows ready while the list
            // scrolls.
            initialPrefetchItemCount = 10
            recycleChildrenOnDetach = false
        }
        recyclerView.adapter = scanListAdapter
        val pool = recyclerView.recycledViewPool
        pool.setMaxRecycledViews(0, 10)
        recyclerView.setRecycledViewPool(pool)
        recyclerView.visibility = View.VISIBLE
    }

    /**
     * Clears the list, restores RSSI sorting, and reruns the whole permission chain, which scans
     * again only if permissions are granted and Bluetooth is on. The spinner is turned off right
     * away, not when results arrive.
     */
    private fun onRefresh(layout: SwipeRefreshLayout) {
        lifecycleScope.launch(Dispatchers.Main) {
            scanListAdapter.setList(null)
            recyclerView.adapter = scanListAdapter
            isSortByRssi = true
            requestPermissions()
            layout.isRefreshing = false
        }
    }

    private fun initToolbar(view: View) {
        titleTv = view.findViewById(R.id.tv_home_title)
        // Starts with a count of 0 until the first scan result updates it.
        titleTv.text = String.format(getString(R.string.mtb02_device_list), 0)
        // Going back resets homeViewModel's count to 0.
        setToolbarReturnFun({ homeViewModel.countLiveData.value = 0 })
        view.findViewById<ImageView>(R.id.iv_home_help).setOnClickListener(ClickThrottleListener {
            val intent = Intent(requireActivity(), ConnStateActivity::class.java)
            intent.putExtra("success", "exception")
            startActivity(intent)
        })
    }

    private fun unobserveViewModel() {
        scanViewModel.scanningState.removeObserver(scanningObserver)
        scanViewModel.deviceResult.removeObserver(scanListObserver)
    }

    /**
     * An empty list clears the adapter and sets the count to 0. Otherwise the list is copied,
     * sorted when isSortByRssi is set, and the title shows its size.
     */
    private fun onScanListChanged(results: List<AssetTagSensor>) {
        LogUtils.i("scanListDataObserver,it.size = " + results.size)
        lifecycleScope.launch(Dispatchers.Main) {
            if (results.isNotEmpty()) {
                scanResults.clear()
                scanResults.addAll(results)
                if (scanResults.isNotEmpty()) {
                    if (isSortByRssi) {
                        scanResults.sortWith(Comparator { a, b -> compareByRssi(a, b) })
                    }
                    scanListAdapter.setList(scanResults)
                } else {
                    scanListAdapter.setList(null)
                }
                titleTv.text = String.format(getString(R.string.mtb02_device_list), scanResults.size)
            } else {
                titleTv.text = String.format(getString(R.string.mtb02_device_list), 0)
                scanListAdapter.setList(null)
            }
        }
    }

    /**
     * Sorts strongest first: with a.rssi -40 and b.rssi -70, the result is -70 - (-40) = -30,
     * which is negative, so a comes before b.
     */
    private fun compareByRssi(a: AssetTagSensor, b: AssetTagSensor): Int =
        b.rssi - a.rssi

    /**
     * scanAnimator must already be set, which initViews ensures by calling initScanAnimation
     * before observeViewModel.
     */
    private fun onScanningChanged(isScanning: Boolean) {
        if (isScanning) {
            scanAnimator.start()
        } else {
            scanAnimator.cancel()
        }
    }

    /**
     * A value of -100 for rssi means no RSSI filter; onSelected receives the current address and
     * RSSI after every text or slider change.
     */
    private fun showFilterDialog(
        address: String,
        rssi: Int,
        onSelected: (String, Int) -> Unit
    ) {
        CustomDialog.build().setCustomView(object : OnBindView<CustomDialog>(R.layout.dialog_filter_device) {
            override fun onBind(dialog: CustomDialog, v: View) {
                val addressEdit = v.findViewById<AppCompatEditText>(R.id.address_edit)
                val cleanBtn = v.findViewById<AppCompatImageView>(R.id.clean_btn)
                val seekBar = v.findViewById<AppCompatSeekBar>(R.id.seekbar)
                val selectRssiShow = v.findViewById<AppCompatTextView>(R.id.select_rssi_show)

                // Local state for the dialog, seeded from the current filter values so that
                // changing one control keeps the other's value.
                var addressFilter = ""
                var rssiFilter = -100
                cleanBtn.setOnClickListener {
                    addressEdit.setText("")
                }
                if (address.isNotEmpty()) {
                    addressFilter = address
                    addressEdit.setText(address)
                    addressEdit.setSelection(addressEdit.text.toString().length)
                }
                // Shows -100 dBm by default; this is replaced below when an RSSI filter is already
                // set.
                selectRssiShow.text = "$rssiFilter dBm"
                addressEdit.addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                    }

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                    }

                    override fun afterTextChanged(s: Editable?) {
                        // Surrounding spaces are trimmed, so an input of only spaces clears the
                        // address filter.
                        val deviceAddress = s.toString().trim()

                        addressFilter = deviceAddress
                        onSelected.invoke(addressFilter, rssiFilter)
                    }

                })

                // max is 100 - 30 = 70, so every slider position has a matching index in
                // rssiOptions.
                seekBar.max = rssiOptions.last() - rssiOptions.first()
                // The default position is index 70, which is 100, shown as -100 dBm, the value
                // meaning no filter.
                var progress = rssiOptions.lastIndex
                if (rssi != -100) {
                    rssiFilter = rssi
                    selectRssiShow.text = "$rssiFilter dBm"
                    // Turns a stored RSSI back into a slider index: -60 becomes abs 60, which is
                    // index 30.
                    progress = rssiOptions.indexOf(abs(rssi))
                }
                // Set before the change listener is attached, so this initial position does not
                // call onSelected.
                seekBar.progress = progress
                seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                        // Slider index 30 gives -60 dBm; dragging fully right gives -100, which
                        // clears the RSSI filter.
                        rssiFilter = -rssiOptions[progress]
                        selectRssiShow.text = "$rssiFilter dBm"
                        onSelected.invoke(addressFilter, rssiFilter)
                    }

                    override fun onStartTrackingTouch(seekBar: SeekBar?) {
                    }

                    override fun onStopTrackingTouch(seekBar: SeekBar?) {
                    }

                })

            }

        }).setAlignBaseViewGravity(filterRootLayout, Gravity.BOTTOM).show()
    }

    /**
     * Each call builds a new dialog prefilled with currentKey, limited to 32 characters.
     */
    private fun showSecretKeyDialog(currentKey: String) {
        val title = getString(R.string.input_secret_key_title)
        val rightText = getString(R.string.input_secret_key_32_text)
        secretDialog = InputMessageDialogFragment.newInstance(title, currentKey, rightText)

        secretDialog.setMaxLength(32)
        secretDialog.setConfirmCallback(object : ConfirmCallback() {
            override fun onPositive(value: String?) {
                if (value == null) {
                    ToastUtil.showToast(getString(R.string.not_input_secret))
                    return
                } else {
                    // A key is only accepted if it is exactly 32 characters long and passes
                    // StringHelper.isHexadecimal; otherwise a toast explains the error and the
                    // dialog stays open.
                    if (!TextUtils.isEmpty(value) && value.length == 32) {
                        if (!StringHelper.isHexadecimal(value)) {
                            ToastUtil.showToast(getString(R.string.key_ishexadecimal))
                            return
                        }
                        LogUtil.e("setOnSelectCallback", "发送秘钥是：****")
                        secretDialog.dismiss()
                        secretKey = value
                        // The accepted key is stored here and then passed to
                        // scanViewModel.setScanPassword.
                        filterByAddress(value)
                        return
                    }
                    ToastUtil.showToast(getString(R.string.key_length_error_32))
                }
            }

            override fun onNegative() {
                secretDialog.dismiss()
            }

        })
        secretDialog.show(childFragmentManager, "input_password")
    }

    private fun filterByAddress(key: String) {
        scanViewModel.setScanPassword(key)
    }

    /**
     * Clears the old rows first, so only results from the new scan appear.
     */
    private fun startScanning() {
        scanListAdapter.setList(null)
        scanViewModel.startScanning()
    }

    private fun stopScanning() {
        // Only calls stopScanning while a scan is running.
        if (scanViewModel.isScanning()) {
            scanViewModel.stopScanning()
        }
    }

    /**
     * homeViewModel is created before the toolbar sets up its return action that uses it, and
     * titleTv and scanAnimator are set before observeViewModel, because the observers write to
     * both.
     */
    override fun initViews(view: View) {
        super.initViews(view)
        homeViewModel = createViewModel(HomeViewModel::class.java)
        initToolbar(view)
        initFilterView(view)
        initRefreshAndListView(view)
        initScanAnimation(view)
        observeViewModel()
        requestPermissions()
    }

    override fun getToolbarId(): Int? {
        return R.id.toolbar_home
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops any running scan when the view goes away; LiveData drops the viewLifecycleOwner
        // observers by itself at this point.
        stopScanning()
    }

    /**
     * Hidden means no updates and no scanning; shown again means observers are re-added and the
     * permission chain, with its scan, runs again.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) {
            unobserveViewModel()
            stopScanning()
        } else {
            observeViewModel()
            requestPermissions()
        }
    }

    override fun onPause() {
        super.onPause()
        LogUtils.i("onPause")
    }

    override fun onResume() {
        super.onResume()
        LogUtils.i("onResume")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the Bluetooth enable request started by enableBluetooth, answered with RESULT_OK,
        // starts a scan; if the user declines, nothing happens.
        if (requestCode == 4 && resultCode == Activity.RESULT_OK) {
            startScanning()
        }
    }

}
