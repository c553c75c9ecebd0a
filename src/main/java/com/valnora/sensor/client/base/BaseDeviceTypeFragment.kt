/*
 * Lists scanned sensors of one kind, drives scanning from a shared view model flag, and takes the
 * user through connecting to a tapped sensor. initViews finds the views, then builds the adapter,
 * the animator and the scan observer in that order, and subclasses supply the adapter and the
 * loadDevices step that fills it. Tapping an item stops scanning, records the choice and starts a
 * connection. Connection callbacks then send a stored or typed password, and either save the
 * sensor with its password and open a detail screen, or open a failure screen on disconnect. The
 * selected device, password and waiting flag are shared by the tap handler, the password dialog
 * and the state callback.
 */
package com.valnora.sensor.client.base

import android.animation.ObjectAnimator
import android.content.Intent
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.animation.Animation
import android.widget.ImageButton
import androidx.annotation.CallSuper
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import sdk.sensor.core.model.ScannedSensor
import sdk.sensor.core.connection.listener.OnConnStateListener
import sdk.sensor.core.util.LogUtil
import com.kaopiz.kprogresshud.KProgressHUD
import com.valnora.sensor.client.R
import com.valnora.sensor.client.listener.DialogListener
import com.valnora.sensor.client.listener.OnItemClickListener
import com.valnora.sensor.client.db.DoorSensorDbUtil
import com.valnora.sensor.client.db.ThSensorDbUtil
import com.valnora.sensor.client.db.bean.DoorSensorInfo
import com.valnora.sensor.client.db.bean.SensorInfo
import com.valnora.sensor.client.util.RecycleViewDivider
import com.valnora.sensor.client.util.ToastUtil
import com.valnora.sensor.client.view.activity.ConnStateActivity
import com.valnora.sensor.client.view.activity.DoorDetailActivity
import com.valnora.sensor.client.view.activity.ThDetailActivity
import com.valnora.sensor.client.view.fragment.dialogfragment.InputMessageDialogFragment
import com.valnora.sensor.client.vm.HomeViewModel
import com.valnora.sensorKit.enums.SensorConnectionState
import com.valnora.sensorKit.manager.SensorCenterManager

/**
 * 基础设备类型Fragment
 */
abstract class BaseDeviceTypeFragment<T : ScannedSensor> : BaseFragment()
    , SwipeRefreshLayout.OnRefreshListener, OnConnStateListener {

    private lateinit var deviceListView: RecyclerView
    private lateinit var scanRefreshLayout: SwipeRefreshLayout

    private lateinit var scanButton: ImageButton

    /**
     * Built by createScanAdapter in initRecyclerView, so subclasses can use it only after
     * initViews has run.
     */
    protected lateinit var scanAdapter: BaseScanAdapter<T, *>

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment. It
     * is used only to post the reset of the refresh indicator.
     */
    private val handler = Handler()

    // 连接密码
    private lateinit var password: String

    // 是否正在扫描
    private var scanning = false

    // 扫描动画对象
    private lateinit var scanAnimator: ObjectAnimator

    // 是否正在连接设备
    private var waitingConnection = false
    protected lateinit var homeViewModel: HomeViewModel
    /**
     * Stays -1 until an item is tapped, and is passed to scanAdapter.updateItem after a successful
     * connection.
     */
    private var selectedPosition = -1

    /**
     * The device from the last tap. Its type chooses the database and detail screen in
     * onUpdateConnState, and it is cleared on Disconnect.
     */
    private var selectedDevice: ScannedSensor? = null
    private lateinit var sensorCenterManager: SensorCenterManager

    private lateinit var progressHud: KProgressHUD
    /**
     * Replaced by a fresh instance at each password prompt. The initial instance lets the
     * Disconnect branch check isAdded even if no prompt was ever shown.
     */
    private var passwordDialog: InputMessageDialogFragment =
        InputMessageDialogFragment.newInstance()

    /**
     * Called when scanning turns on, right after the adapter is cleared, to start filling it
     * again.
     */
    abstract fun loadDevices()
    abstract fun createScanAdapter(): BaseScanAdapter<T, *>

    /**
     * Asks for an 8-character password. Cancel disconnects the device, and confirm sends the
     * password and keeps it in the password field so Connect_Complete can save it.
     */
    private fun showPasswordDialog(address: String) {
        passwordDialog = InputMessageDialogFragment.newInstance()
        passwordDialog.setInputLength(8)
        passwordDialog.setOnSelectCallback(object : DialogListener {
            override fun onCancel() {
                sensorCenterManager.disconnect(address)
                passwordDialog.dismiss()
            }

            override fun onConfirm(password: String?) {
                // A null entry only shows a toast and leaves the dialog open.
                if (password == null) {
                    ToastUtil.showToast(getString(R.string.not_input_password))
                    return
                }
                // Only an exact length of 8 is accepted. For example, a 7-character entry shows
                // the length error and leaves the dialog open for another try.
                if (!TextUtils.isEmpty(password) && password.length == 8) {
                    LogUtil.log(
                        "setOnSelectCallback",
                        "$address 发送密码"
                    )
                    sensorCenterManager.sendPassword(address, password)
                    this@BaseDeviceTypeFragment.password = password
                    // The spinner stays up until the device reports Connect_Complete or
                    // PasswordError, or reports Disconnect while waitingConnection is set.
                    progressHud.show()
                    passwordDialog.dismiss()
                } else {
                    ToastUtil.showToast(getString(R.string.password_length_error))
                }
            }
        })
        passwordDialog.show(
            requireActivity().supportFragmentManager,
            "input_password"
        )
    }

    private fun initAnimator() {
        // The button turns once every 1500 ms and repeats until the observer cancels it when
        // scanning stops.
        scanAnimator = ObjectAnimator.ofFloat(scanButton, "rotation", 0f, 360f)
        scanAnimator.duration = 1500
        scanAnimator.repeatCount = Animation.INFINITE
    }


    private fun initRecyclerView() {
        val context = requireContext()
        deviceListView.layoutManager = LinearLayoutManager(context)
        // Draws a 2-unit vertical-list divider in the line colour between rows.
        deviceListView.addItemDecoration(
            RecycleViewDivider(
                context, LinearLayoutManager.VERTICAL, 2,
                ContextCompat.getColor(context, R.color.line_color)
            )
        )
        // Slows item add and remove animations to 1000 ms each.
        val animator = DefaultItemAnimator()
        animator.addDuration = 1000
        animator.removeDuration = 1000
        deviceListView.itemAnimator = animator
        // 初始化适配器
        scanAdapter = createScanAdapter()
        deviceListView.adapter = scanAdapter
        // Scanning is stopped through the view model so the observer cancels the animation.
        // waitingConnection is set so that a later Disconnect opens the failure screen for this
        // attempt.
        scanAdapter.setOnItemClickListener(object : OnItemClickListener<T> {
            override fun onItemClick(view: View?, position: Int, item: T) {
                // 暂停扫描
                homeViewModel.scanState.setValue(false)
                waitingConnection = true
                selectedDevice = item
                progressHud.show()
                selectedPosition = position
                sensorCenterManager.connect(requireActivity(), item)
            }
        })

        // 设置刷新监听器
        scanRefreshLayout.setOnRefreshListener(this)
    }

    /**
     * Registered again on every resume, so connection callbacks from the shared manager reach this
     * fragment while it is in the foreground.
     */
    override fun onResume() {
        super.onResume()
        sensorCenterManager.setOnConnStateListener(this)
    }

    /**
     * Overrides must call super, or the scan flag no longer drives the animation, list clearing
     * and loading.
     */
    @CallSuper
    protected open fun observeViewModel() {
        homeViewModel.scanState.observe(viewLifecycleOwner, object : Observer<Boolean> {
            override fun onChanged(value: Boolean) {
                Log.e("tetetete", this@BaseDeviceTypeFragment.javaClass.simpleName + " " + value)
                // True starts a fresh scan: it spins the button, clears old results, loads devices
                // and hides the pull-to-refresh spinner 300 ms later. False only stops the
                // animation and clears the flag.
                if (value) {
                    scanAnimator.start()
                    scanning = true
                    scanAdapter.clear()
                    loadDevices()
                    handler.postDelayed(object : Runnable {
                        override fun run() {
                            scanRefreshLayout.isRefreshing = false
                        }
                    }, 300L)
                } else {
                    scanAnimator.cancel()
                    scanning = false
                }
            }
        })
    }

    /**
     * Setting false and then true makes observers first stop the animation and then run a full
     * restart with a cleared list. A pull or a button press therefore always begins a new scan.
     */
    override fun onRefresh() {
        homeViewModel.scanState.value = false
        homeViewModel.scanState.value = true
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_type_devices_list
    }

    override fun initViews(rootView: View) {
        // The view model is scoped to the activity, so every fragment of this kind in the same
        // activity shares one scanState.
        homeViewModel = getViewModel(HomeViewModel::class.java)
        deviceListView = rootView.findViewById(R.id.rv_home_device_list)
        scanRefreshLayout = rootView.findViewById(R.id.srl_scan)
        scanButton = rootView.findViewById(R.id.ib_home_scan)
        scanButton.setOnClickListener(object : View.OnClickListener {


            override fun onClick(v: View) {
                // The scan button toggles: it stops a running scan, or otherwise restarts one the
                // same way a pull-to-refresh does.
                if (scanning) {
                    homeViewModel.scanState.setValue(false)
                } else {
                    onRefresh()
                }
            }
        })
        // The HUD is only built here. It is shown on a tap or after a password is sent.
        progressHud = KProgressHUD.create(activity).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE).setDimAmount(0.5f)
        sensorCenterManager = SensorCenterManager.getInstance(activity)
        // Order matters: the observer uses scanAdapter and scanAnimator, so both must exist before
        // observeViewModel, and initAnimator needs scanButton found above.
        initRecyclerView()
        initAnimator()
        observeViewModel()
    }

    /**
     * Reacts to four states for the given address and ignores any others.
     */
    override fun onUpdateConnState(address: String, state: SensorConnectionState) {
        Log.e("tetete", "onUpdateConnState " + address + " " + state.name)
        // On Verify_Password, a type 3 device is looked up through ThSensorDbUtil and any other
        // through DoorSensorDbUtil. A saved non-empty password is sent automatically; otherwise
        // the spinner hides and the user is prompted.
        if (state == SensorConnectionState.Verify_Password) {
            if (selectedDevice!!.type == 3) {
                val thSensorInfo = ThSensorDbUtil.queryThSensorInfo(
                    address
                )
                if (thSensorInfo != null && !TextUtils.isEmpty(thSensorInfo.getPassword())) {
                    password = thSensorInfo.getPassword()
                    sensorCenterManager.sendPassword(address, thSensorInfo.getPassword())
                } else {
                    progressHud.dismiss()
                    showPasswordDialog(address)
                }
            } else {
                val doorSensorInfo = DoorSensorDbUtil.queryDoorSensorInfo(
                    address
                )
                if (doorSensorInfo != null && !TextUtils.isEmpty(
                        doorSensorInfo.getPassword()
                    )
                ) {
                    password = doorSensorInfo.getPassword()
                    sensorCenterManager.sendPassword(address, password)
                } else {
                    progressHud.dismiss()
                    showPasswordDialog(address)
                }
            }
        } else if (state == SensorConnectionState.Disconnect) {
            // Disconnect always clears the selection. Only while a tapped connection is pending
            // does it close the HUD and dialog and open the result screen with success set to
            // failure and request code 9.
            selectedDevice = null
            if (waitingConnection) {
                progressHud.dismiss()
                if (passwordDialog.isAdded) {
                    passwordDialog.dismiss()
                }
                val intent =
                    Intent(activity, ConnStateActivity::class.java)
                intent.putExtra("address", address)
                intent.putExtra("success", "failure")
                startActivityForResult(
                    intent, 9
                )
                waitingConnection = false
            }
        } else if (state == SensorConnectionState.Connect_Complete) {
            // On Connect_Complete, the record is loaded or created with a default name, given the
            // last sent password and saved. Then the matching detail screen opens with request
            // code 11 or 12.
            waitingConnection = false
            progressHud.dismiss()
            var intent: Intent? = null
            var reqCode = 0
            if (selectedDevice!!.type == 3) {
                var thSensorInfo = ThSensorDbUtil.queryThSensorInfo(
                    address
                )
                if (thSensorInfo == null) {
                    thSensorInfo = SensorInfo()
                    thSensorInfo.setName("S3")
                    thSensorInfo.setMacAddress(address)
                }
                // password holds the value sent last, taken either from the saved record or from
                // the dialog.
                thSensorInfo.setPassword(password)
                ThSensorDbUtil.addSensorInfo(thSensorInfo)
                intent =
                    Intent(activity, ThDetailActivity::class.java)
                intent.putExtra("address", address)
                intent.putExtra("name", thSensorInfo.getName())
                reqCode = 11
            } else {
                var doorSensorInfo = DoorSensorDbUtil.queryDoorSensorInfo(
                    address
                )
                if (doorSensorInfo == null) {
                    doorSensorInfo = DoorSensorInfo()
                    doorSensorInfo.setName("S4")
                    doorSensorInfo.setMacAddress(address)
                }
                doorSensorInfo.setPassword(password)
                // An existing door record with an empty name also gets the default name before it
                // is saved.
                if (TextUtils.isEmpty(doorSensorInfo.getName())) {
                    doorSensorInfo.setName("S4")
                }
                DoorSensorDbUtil.addDoorSensorInfo(doorSensorInfo)
                intent =
                    Intent(activity, DoorDetailActivity::class.java)
                intent.putExtra("address", address)
                intent.putExtra("name", doorSensorInfo.getName())
                reqCode = 12
            }
            startActivityForResult(intent, reqCode)
            // Refreshes the tapped row; for example, position 2 if the third item was chosen.
            scanAdapter.updateItem(selectedPosition)
        } else if (state == SensorConnectionState.PasswordError) {
            // On PasswordError only the spinner hides, and no new prompt is opened here.
            progressHud.dismiss()
            ToastUtil.showToast(getString(R.string.password_error))
        }
    }
}
