/*
 * Shows nearby sensors from the scan run by HomeViewModel, lets the user filter that list, and
 * connects to a sensor when its row is tapped. initViews binds the views, wires the listeners,
 * starts a scan and subscribes to the view model's LiveData and to the app-wide connection-state
 * LiveData, and onDestroyView removes those observers again. A tap records the selection and asks
 * the view model to connect. The connection states that follow then lead to a password dialog, a
 * failure screen, or a detail activity chosen by the module's type. The tap handler, the password
 * dialog and handleConnState share the connecting, password and selectedModule fields.
 */
package com.valnora.sensor.client.view.fragment

import android.animation.ObjectAnimator
import android.content.Intent
import android.os.Handler
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import app.ui.callback.ClickThrottleListener
import app.ui.callback.ConfirmCallback
import app.ui.callback.ViewClickListener
import app.util.ToastUtil
import com.kaopiz.kprogresshud.KProgressHUD
import com.melrelix.common.fragment.InputMessageDialogFragment
import com.melrelix.common.model.LifecycleHandler
import com.valnora.sensor.ble.bean.SensorModule
import com.valnora.sensor.ble.enums.SensorConnectionState
import com.melrelix.radar.utils.LogUtil
import com.valnora.sensor.blev3.enums.HtFrameType
import com.valnora.sensor.client.R
import com.valnora.sensor.client.app.SensorApp
import com.valnora.sensor.client.base.SensorFragment
import com.valnora.sensor.client.databinding.FragmentTypeDevicesListBinding
import com.valnora.sensor.client.model2.ConnState
import com.valnora.sensor.client.view.activity.ConnStateActivity
import com.valnora.sensor.client.view.activity.DoorDetailActivity
import com.valnora.sensor.client.view.activity.v2.HtDetailActivity
import com.valnora.sensor.client.view.activity.v3.HtV3DetailActivity
import com.valnora.sensor.client.view.activity.v3.IndustrialHtV3DetailActivity
import com.valnora.sensor.client.view.adapter.AllDeviceAdapter
import com.valnora.sensor.client.vm.HomeViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class HomeFragment : SensorFragment(R.layout.fragment_type_devices_list) {
    private lateinit var binding: FragmentTypeDevicesListBinding
    private lateinit var hud: KProgressHUD
    private lateinit var scanAnimator: ObjectAnimator

    private lateinit var homeViewModel: HomeViewModel
    private var scanning = false
    /**
     * Set when a row is tapped and cleared on ConnectComplete or on a Disconnect that it gated, so
     * a Disconnect opens the failure screen only while an attempt started here is pending.
     */
    private var connecting = false
    /**
     * Reset to null on every tap, then filled either by the handlePassword callback or by a
     * confirmed dialog entry; ConnectComplete saves an empty string if it is still null.
     */
    private var password: String? = null
    private var selectedIndex = 0
    private val devices = ArrayList<SensorModule>(0)
    private val adapter = AllDeviceAdapter(devices)
    private val handler: Handler = LifecycleHandler(this)
    /**
     * Cleared on Disconnect; if it is null when ConnectComplete arrives, the sensor info is still
     * saved but no detail screen opens.
     */
    private var selectedModule: SensorModule? = null

    /**
     * Replaced by a new instance in showPasswordDialog; this first instance lets the Disconnect
     * branch call dismiss even before any dialog was shown.
     */
    private var inputDialog: InputMessageDialogFragment = InputMessageDialogFragment.newInstance()

    override fun initViews(view: View) {
        LogUtil.e("HomeFragment", "initView")
        // The non-null assertion throws if the layout is not a data-binding layout.
        binding = DataBindingUtil.bind(view)!!
        homeViewModel = createViewModel(HomeViewModel::class.java)
        view.findViewById<TextView>(R.id.tv_home_title).text = getString(R.string.device_list)
        setToolbarReturnFun({
            homeViewModel.stopScan()
            adapter.data = devices
            homeViewModel.countLiveData.value = 0
        })
        binding.scanRefresh.setOnRefreshListener { refreshDevices() }
        binding.helpIcon.setOnClickListener(ClickThrottleListener { openConnStateScreen(it) })
        adapter.setInfoMaps(homeViewModel.sensorInfoMap, homeViewModel.htV3SensorInfoMap,homeViewModel.doorSensorInfoMap,homeViewModel.industrialSensorInfoMap)
        adapter.listener = (object :ViewClickListener<SensorModule>{
            override fun onItemClick(view: View, position: Int, data: SensorModule) {
                // Ignores a tap whose position is past the end of the adapter's current list.
                if (position >= adapter.data.size){return}
                connecting = true
                password = null
                // hud is assigned further down in initViews, and this listener only runs on a
                // later tap, so the lateinit field is ready by then.
                hud.show()
                selectedIndex = position
                selectedModule = data
                homeViewModel.connectSensor(data)
            }
        })
        binding.deviceList.layoutManager = LinearLayoutManager(requireContext())
        binding.deviceList.adapter = adapter
        binding.etFilterDevice.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                homeViewModel.filterKeyword = s.toString().trim()
            }
        })
        // Returns true, and so consumes the event, only for an Enter key event; editor actions
        // with a null event return false and fall through to default handling.
        binding.etFilterDevice.setOnEditorActionListener { v, actionId, event -> isEnterKey(v, actionId, event) }
        binding.emptyLayout.visibility = View.VISIBLE
        binding.deviceList.visibility = View.GONE
        startScan()
        hud = KProgressHUD.create(activity)
        hud.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
        hud.setDimAmount(0.5f)
        observeViewModel()
        setupScanAnimator()
        // The callback stays enabled for the view's lifetime and consumes back presses, so back
        // does not leave the screen; it stops the scan, gives the adapter an empty list and zeroes
        // the count.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                homeViewModel.stopScan()
                adapter.data = ArrayList(0)
                homeViewModel.countLiveData.value = 0
            }
        })
    }

    private fun startScan() {
        // Does not restart a scan that is already running, so repeated calls from onHiddenChanged
        // or refresh stay harmless.
        if (!homeViewModel.scanning.get()) {
            homeViewModel.startScan {}
        }

    }

    override fun getToolbarId(): Int? {
        return R.id.toolbar_home
    }

    private fun refreshDevices() {
        // Shows the devices list again and restarts the scan, then waits 200 ms before hiding the
        // pull-to-refresh spinner.
        lifecycleScope.launch(Dispatchers.Main) {
            adapter.data = devices
            homeViewModel.stopScan()
            startScan()
            withContext(Dispatchers.Default) { delay(200L) }
            binding.scanRefresh.isRefreshing = false
        }
    }
    /**
     * The observers are kept in fields so that unobserveViewModel can remove these exact
     * instances.
     */
    private val scanningObserver = Observer<Boolean> { this.onScanningChanged(it) }
    private val connStateObserver = Observer<ConnState> {this.onConnStateChanged(it)}
    private val clearFilterObserver = Observer<Boolean> { this.onFilterCleared(it) }
    private val devicesObserver = Observer<List<SensorModule>> { this.onDevicesChanged(it) }
    private fun observeViewModel() {
        homeViewModel.scanningLiveData.observe(viewLifecycleOwner, scanningObserver)
        homeViewModel.filteredDevicesLiveData.observe(viewLifecycleOwner, devicesObserver)
        homeViewModel.refreshLiveData.observe(viewLifecycleOwner, clearFilterObserver)
        // This one is tied to the fragment rather than to viewLifecycleOwner, so it can outlive
        // the view; unobserveViewModel removes it explicitly.
        SensorApp.instance.connStateLiveData.observe(this,connStateObserver)
    }

    private fun onConnStateChanged(connState: ConnState){
        handleConnState(connState.macAddress,connState.state)
    }

    private fun setupScanAnimator() {
        // One full turn of the scan icon every 1.5 s, repeating until onScanningChanged cancels
        // it.
        scanAnimator = ObjectAnimator.ofFloat(binding.ibHomeScan, "rotation", 0f, 360f)
        scanAnimator.duration = 1500
        scanAnimator.repeatCount = ObjectAnimator.INFINITE
    }

    private fun openConnStateScreen(clicked: View) {
        val intent = Intent(requireActivity(), ConnStateActivity::class.java)
        // The value "exception" here differs from the "failure" sent on a failed connection, so
        // ConnStateActivity can tell the two cases apart.
        intent.putExtra("success", "exception")
        startActivity(intent)
    }

    private fun isEnterKey(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
        return event?.keyCode == KeyEvent.KEYCODE_ENTER
    }

    private fun handleConnState(macAddress:String,sensorState:SensorConnectionState){
        Log.e("HomeFragment", "onUpdateConnState $macAddress ${sensorState.name}")
        when(sensorState){
            SensorConnectionState.VerifyPassword->{
                // The first callback stores a password reported by the view model; the second
                // opens the dialog to ask the user for one.
                homeViewModel.handlePassword(macAddress,{password = it},{showPasswordDialog(macAddress)})
            }
            SensorConnectionState.Disconnect->{
                selectedModule = null
                if (connecting){
                    hud.dismiss()
                    inputDialog.dismiss()
                    ToastUtil.showToast(getString(R.string.disconnected))
                    val intent = Intent(requireContext(), ConnStateActivity::class.java)
                    intent.putExtra("address", macAddress)
                    intent.putExtra("success", "failure")
                    startActivity(intent)
                    connecting = false
                }
            }
            // Picks the detail screen by module type: 3 goes to HtDetailActivity, 33 or 34 to
            // IndustrialHtV3DetailActivity, 30 or 32 to HtV3DetailActivity, and any other type,
            // for example 31, to DoorDetailActivity.
            SensorConnectionState.ConnectComplete->{
                connecting = false
                hud.dismiss()
                val name = homeViewModel.saveSensorInfo(macAddress, password?:"")
                val module = selectedModule ?:return
                val intent = if (module.type == 3) {
                    Intent(activity, HtDetailActivity::class.java)
                } else if (module.type == 33 || module.type == 34) {
                    Intent(activity, IndustrialHtV3DetailActivity::class.java)
                } else if (module.type == 30 || module.type == 32) {
                    Intent(activity, HtV3DetailActivity::class.java)
                } else {
                    Intent(activity, DoorDetailActivity::class.java)
                }
                intent.putExtra("address", macAddress)
                intent.putExtra("name", name)

                startActivity(intent)
            }
            // Only hides the progress dialog; connecting stays true, so a later Disconnect still
            // opens the failure screen.
            SensorConnectionState.PasswordError->{
                hud.dismiss()
                ToastUtil.showToast(getString(R.string.password_error))
            }
            else->{}
        }
    }

    private fun onDevicesChanged(values: List<SensorModule>) {
        // Filter type 4 lists only devices that have sent a static info frame
        if (homeViewModel.filterType == 4) {
            val alarmList = ArrayList<SensorModule>()
            for (value in values) {
                val alarm = value.getMinewFrame(HtFrameType.DEVICE_STATIC_INFO_FRAME)
                if (alarm!=null) alarmList.add(value)
            }
            // When no device qualifies, the adapter keeps its previous list and only the empty
            // layout is shown.
            if (alarmList.isNotEmpty()){
                adapter.data = alarmList
                binding.deviceList.visibility = View.VISIBLE
                binding.emptyLayout.visibility = View.GONE
            }else{
                binding.deviceList.visibility = View.GONE
                binding.emptyLayout.visibility = View.VISIBLE
            }
            return
        }

        // The cast throws ClassCastException if the view model emits a List that is not an
        // ArrayList.
        adapter.data = values as ArrayList<SensorModule>
        if (values.isNotEmpty()) {
            binding.deviceList.visibility = View.VISIBLE
            binding.emptyLayout.visibility = View.GONE
        } else {
            binding.deviceList.visibility = View.GONE
            binding.emptyLayout.visibility = View.VISIBLE
        }
    }
    private fun onScanningChanged(value: Boolean) {
        Log.e("HomeFragment", javaClass.simpleName +  " " + value)
        if (value) {
            scanAnimator.start()
            scanning = true
            // Empties the adapter's current list in place when a new scan starts, and hides the
            // refresh spinner 300 ms later through the handler.
            adapter.data.clear()
            handler.postDelayed({ stopRefreshing() }, 300)
        } else {
            scanAnimator.cancel()
            scanning = false
        }
    }

    private fun stopRefreshing() {
        binding.scanRefresh.isRefreshing = false
    }

    private fun onFilterCleared(value: Boolean) {
        if (value) {
            // Clearing the text fires afterTextChanged, which sets filterKeyword to an empty
            // string.
            binding.etFilterDevice.setText("")
        }
    }

    private fun showPasswordDialog(macAddress:String) {
        hud.dismiss()
        inputDialog = InputMessageDialogFragment.newInstance(
            getString(R.string.input_password_title),
            null,
            getString(R.string.input_password_text))
        // The field caps input at 8 characters, and onPositive accepts exactly 8, so shorter
        // entries are the only ones rejected.
        inputDialog.setMaxLength(8)
        inputDialog.setConfirmCallback(object : ConfirmCallback() {
            override fun onPositive(content: String?) {
                if (content == null) {
                    ToastUtil.showToast(getString(R.string.not_input_password))
                    return
                }

                // For example, "1234567" has length 7, so it shows the length error and the dialog
                // stays open for another try.
                if (!TextUtils.isEmpty(content) && content.length == 8) {
                    LogUtil.e("setOnSelectCallback", "$macAddress 发送密码")
                    homeViewModel.submitPassword(content)
                    // Stored only after it is submitted, so ConnectComplete saves the password
                    // that was actually sent.
                    password = content
                    hud.show()
                    inputDialog.dismiss()
                } else {
                    ToastUtil.showToast(getString(R.string.password_length_error))
                }
            }

            override fun onNegative() {
                //取消密码框后，断开这个连接
                homeViewModel.disconnectSensor()
                inputDialog.dismiss()
            }
        })
        inputDialog.show(childFragmentManager, "input_password")

    }

    override fun onDestroyView() {
        super.onDestroyView()
        LogUtil.e("HomeFragment", "onDestroyView")
        // The viewLifecycleOwner observers would be dropped with the view anyway; the
        // connection-state observer is bound to the fragment, so removing it here stops it
        // updating a destroyed view.
        unobserveViewModel()
    }

    fun unobserveViewModel() {
        homeViewModel.scanningLiveData.removeObserver(scanningObserver)
        homeViewModel.filteredDevicesLiveData.removeObserver(devicesObserver)
        homeViewModel.refreshLiveData.removeObserver(clearFilterObserver)
        SensorApp.instance.connStateLiveData.removeObserver(connStateObserver)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // When the fragment is shown again after being hidden, a scan starts unless one is already
        // running.
        if (!hidden) {
            startScan()
        }
    }
}
