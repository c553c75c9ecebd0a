/*
 * Wraps a shared BLE radar manager for a UI layer, exposing the sensor's connection state as an
 * observable result and turning each callback-based query or configuration call into a suspend
 * function. Every suspend method reads macAddress first and returns false or null when it is
 * unset. Otherwise it switches to Dispatchers.Default, hands the manager a small private listener
 * holding the coroutine's continuation, and suspends until that listener resumes it with the
 * outcome. macAddress is therefore shared state that must be assigned before any device operation.
 * upgradeFirmware is the exception: it does not suspend and reports through plain lambdas instead.
 */
package com.valnora.sensor.client.vm

import androidx.lifecycle.ViewModel
import com.kunminx.architecture.domain.message.MutableResult
import com.melrelix.radar.bean.DeviceInfoAdvertisingParametersConfiguration
import com.melrelix.radar.bean.MillimeterWaveRadarSensor
import com.melrelix.radar.bean.RadarMonitorAdvertisingParametersConfiguration
import com.melrelix.radar.enums.MSensorConnectionState
import com.melrelix.radar.enums.PeopleCoordinateMonitorCommandKeys
import com.melrelix.radar.enums.PeopleFlowMonitorCommandKeys
import com.melrelix.radar.frames.RadarFirmwareType
import com.melrelix.radar.interfaces.OnConnStateListener
import com.valnora.sensor.ble.interfaces.outside.OnFirmwareUpgradeListener
import com.valnora.sensor.ble.interfaces.outside.OnModifyConfigurationListener
import com.melrelix.radar.interfaces.OnQueryResultListener
import com.melrelix.radar.manager.RadarSensorBleManager
import com.melrelix.radar.utils.LogUtil
import com.valnora.sensor.client.control.RadarConnector
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

class RadarConnectViewModel : ViewModel() {
    /**
     * Helper used only by connect.
     */
    private val connectionHelper = RadarConnector()
    /**
     * Instance from getInstance(); every device operation below goes through it, passing
     * macAddress to name the target sensor.
     */
    val bleManager: RadarSensorBleManager = RadarSensorBleManager.getInstance()
    /**
     * Address of the sensor being operated on; while null, the suspend methods short-circuit and
     * upgradeFirmware throws.
     */
    var macAddress: String? = null
    /**
     * Null values are rejected because of setAllowNullValue(false), and the private setter keeps
     * this holder object fixed, so observers attached to it stay valid and only its value changes.
     */
    var connectionState: MutableResult<MSensorConnectionState> =
        MutableResult.Builder<MSensorConnectionState>().setAllowNullValue(false).create()
        private set
    /**
     * Built once on first access, so every read returns the same listener instance; each state it
     * receives is logged and written into connectionState.value.
     */
    val connectionListener: OnConnStateListener by lazy {
        OnConnStateListener { _, state ->
            LogUtil.d("connectionListener", "connectionState=$state")
            connectionState.value = state
        }
    }

    /**
     * 连接设备
     *
     * @param mac
     */
    fun connect(mac: String) {
        connectionHelper.disconnectSensor(mac)
    }

    /**
     * 固件升级监听
     */
    private class FirmwareUpgradeCallbacks(
        private val progressCallBack: (Int) -> Unit,
        private val successCallBack: () -> Unit,
        private val failCallBack: () -> Unit
    ) : OnFirmwareUpgradeListener {
        /**
         * Each override forwards the manager's event unchanged to the matching lambda given to
         * upgradeFirmware; progress values are passed through as received, with no range check
         * here.
         */
        override fun updateProgress(progress: Int) {
            progressCallBack.invoke(progress)
        }

        override fun upgradeFailed() {
            failCallBack.invoke( )
        }

        override fun upgradeSuccess() {
            successCallBack.invoke(  )
        }
    }

    /**
     * Starts a firmware upgrade on the current sensor and returns at once, with results arriving
     * later through the lambdas on whatever thread the manager calls the listener from.
     * macAddress!! throws NullPointerException when no address is set, unlike the suspend methods,
     * which return false.
     */
    fun upgradeFirmware(
        isForced: Boolean,
        productType: Int,
        fileByte: ByteArray,
        progressCallBack: (Int) -> Unit,
        successCallBack: () -> Unit,
        failCallBack: () -> Unit
    ) {
        bleManager.firmwareUpgrade(
            macAddress!!, isForced, productType,
            fileByte,
            FirmwareUpgradeCallbacks(progressCallBack, successCallBack, failCallBack)
        )
    }

    /**
     * 开启雷达自学习
     */
    private class SelfLearningResultListener(private val continuation: CancellableContinuation<Boolean>) :
        OnModifyConfigurationListener {
        /**
         * Resumes the waiting coroutine with the manager's boolean; a continuation may be resumed
         * only once, as a second resume throws IllegalStateException, and if the caller was
         * already cancelled the value is dropped.
         */
        override fun onModifyResult(result: Boolean) {
            continuation.resume(result, null)
        }
    }

    /**
     * Returns false without touching BLE when macAddress is null; otherwise it suspends until the
     * listener reports whether self-learning was turned on.
     */
    suspend fun openRadarSelfLearning(): Boolean {
        return withContext(Dispatchers.Default) {
            val address = macAddress ?: return@withContext false
            // No invokeOnCancellation handler is registered, so cancelling the caller only
            // abandons the wait; the request already handed to the manager is not withdrawn here.
            suspendCancellableCoroutine<Boolean> { continuation ->
                bleManager.openRadarSelfLearning(
                    address,
                    SelfLearningResultListener(continuation)
                )
            }
        }
    }

    /**
     * 查询 DeviceInfo 广播参数
     */
    private class DeviceInfoConfigQueryListener(private val continuation: CancellableContinuation<DeviceInfoAdvertisingParametersConfiguration?>) :
        OnQueryResultListener<DeviceInfoAdvertisingParametersConfiguration> {
        /**
         * Maps failure to null regardless of payload: OnQueryResult(false, config) resumes with
         * null and OnQueryResult(true, config) resumes with config. A caller therefore cannot tell
         * a failed query from a successful one that carried null.
         */
        fun deliverResult(
            success: Boolean,
            configuration: DeviceInfoAdvertisingParametersConfiguration?
        ) {
            continuation.resume(if (success) configuration else null, null)
        }

        /**
         * Callback entry point; it only delegates, so the success-to-value mapping lives in one
         * place.
         */
        override fun OnQueryResult(
            success: Boolean,
            configuration: DeviceInfoAdvertisingParametersConfiguration?
        ) {
            deliverResult(success, configuration)
        }
    }

    /**
     * Yields null both when no address is set and when the query fails, and suspends until the
     * listener resumes.
     */
    suspend fun queryDeviceInfoFrameAdvertisingParametersConfiguration(): DeviceInfoAdvertisingParametersConfiguration? =
        withContext(Dispatchers.Default) {
            val address = macAddress ?: return@withContext null
            return@withContext suspendCancellableCoroutine { continuation ->
                bleManager.queryDeviceInfoFrameAdvertisingParametersConfiguration(
                    address,
                    DeviceInfoConfigQueryListener(continuation)
                )
            }
        }

    /**
     * 查询 Frame 设备类型
     */
    private class SensorTypeQueryListener(private val continuation: CancellableContinuation<MillimeterWaveRadarSensor?>) :
        OnQueryResultListener<MillimeterWaveRadarSensor> {
        fun deliverResult(
            success: Boolean,
            sensor: MillimeterWaveRadarSensor?
        ) {
            // Same mapping as the DeviceInfo query: success false gives null even when a sensor
            // object was supplied.
            continuation.resume(if (success) sensor else null, null)
        }

        override fun OnQueryResult(
            success: Boolean,
            sensor: MillimeterWaveRadarSensor?
        ) {
            deliverResult(success, sensor)
        }
    }

    /**
     * Null covers three cases: an unset address, a failed query, or a successful query that
     * returned no sensor.
     */
    suspend fun queryRadarFirmwareSensorType(): MillimeterWaveRadarSensor? =
        withContext(Dispatchers.Default) {
            val address = macAddress ?: return@withContext null
            return@withContext suspendCancellableCoroutine { continuation ->
                bleManager.queryMillimeterWaveRadarSensorType(
                    address,
                    SensorTypeQueryListener(continuation)
                )
            }
        }

    /**
     * 查询雷达参数
     */
    private class RadarFrameConfigQueryListener(private val continuation: CancellableContinuation<RadarMonitorAdvertisingParametersConfiguration?>) :
        OnQueryResultListener<RadarMonitorAdvertisingParametersConfiguration> {
        fun deliverResult(
            success: Boolean,
            configuration: RadarMonitorAdvertisingParametersConfiguration?
        ) {
            // Failure again discards any configuration passed along, for example (false, config)
            // becomes null.
            continuation.resume(if (success) configuration else null, null)
        }

        override fun OnQueryResult(
            success: Boolean,
            configuration: RadarMonitorAdvertisingParametersConfiguration?
        ) {
            deliverResult(success, configuration)
        }
    }

    /**
     * Suspends on Dispatchers.Default until the radar-frame configuration arrives or the query is
     * reported as failed (null).
     */
    suspend fun queryRadarFrameAdvertisingParametersConfiguration(): RadarMonitorAdvertisingParametersConfiguration? =
        withContext(Dispatchers.Default) {
            val address = macAddress ?: return@withContext null
            return@withContext suspendCancellableCoroutine { continuation ->
                bleManager.queryRadarFrameAdvertisingParametersConfiguration(
                    address,
                    RadarFrameConfigQueryListener(continuation)
                )
            }
        }

    /**
     * 重置设备
     */
    private class ResetResultListener(private val continuation: CancellableContinuation<Boolean>) :
        OnModifyConfigurationListener {
        override fun onModifyResult(result: Boolean) {
            // The manager's boolean becomes the return value of reset; the same single-resume rule
            // applies.
            continuation.resume(result, null)
        }
    }

    /**
     * false means either no address was set or the manager reported that the reset did not
     * succeed.
     */
    suspend fun reset(): Boolean {
        return withContext(Dispatchers.Default) {
            val address = macAddress ?: return@withContext false
            suspendCancellableCoroutine<Boolean> { continuation ->
                bleManager.reset(
                    address,
                    ResetResultListener(continuation)
                )
            }
        }
    }

    // region 重置雷达固件操作
    /**
     * 重置雷达固件
     */
    private class RadarResetResultListener(private val continuation: CancellableContinuation<Boolean>) :
        OnModifyConfigurationListener {
        override fun onModifyResult(result: Boolean) {
            // Resumes resetRadar with the manager's outcome.
            continuation.resume(result, null)
        }
    }

    /**
     * radarType is forwarded unchanged to the manager; the result is false when no address is set
     * or the reset is reported as unsuccessful.
     */
    suspend fun resetRadar(radarType: RadarFirmwareType): Boolean {
        return withContext(Dispatchers.Default) {
            val address = macAddress ?: return@withContext false
            suspendCancellableCoroutine<Boolean> { continuation ->
                bleManager.resetRadarFirmware(
                    address,
                    radarType,
                    RadarResetResultListener(continuation)
                )
            }
        }
    }
    // endregion

    // region 设置 DeviceInfo 参数操作
    /**
     * 设置 DeviceInfo 参数
     */
    private class DeviceInfoConfigResultListener(private val continuation: CancellableContinuation<Boolean>) :
        OnModifyConfigurationListener {
        override fun onModifyResult(result: Boolean) {
            // Completes setDeviceInfoFrameAdvertisingParametersConfiguration with the manager's
            // write result.
            continuation.resume(result, null)
        }
    }

    /**
     * advertisingInterval and txPower are passed through without any range check here, so an
     * out-of-range value reaches the manager as given. A false result covers both an unset address
     * and a rejected write.
     */
    suspend fun setDeviceInfoFrameAdvertisingParametersConfiguration(
        advertisingInterval: Int,
        txPower: Int
    ): Boolean {
        return withContext(Dispatchers.Default) {
            val address = macAddress ?: return@withContext false
            suspendCancellableCoroutine<Boolean> { continuation ->
                bleManager.setDeviceInfoFrameAdvertisingParametersConfiguration(
                    address,
                    advertisingInterval,
                    txPower,
                    DeviceInfoConfigResultListener(continuation)
                )
            }
        }
    }
    // endregion

    // region 设置雷达参数操作
    /**
     * 设置雷达参数
     */
    private class RadarFrameConfigResultListener(private val continuation: CancellableContinuation<Boolean>) :
        OnModifyConfigurationListener {
        override fun onModifyResult(result: Boolean) {
            // Completes setRadarFrameAdvertisingParametersConfiguration with the manager's write
            // result.
            continuation.resume(result, null)
        }
    }

    /**
     * Same flow as the DeviceInfo setter but aimed at the radar frame; interval and power are
     * passed through unchecked.
     */
    suspend fun setRadarFrameAdvertisingParametersConfiguration(
        advertisingInterval: Int,
        txPower: Int
    ): Boolean {
        return withContext(Dispatchers.Default) {
            val address = macAddress ?: return@withContext false
            suspendCancellableCoroutine<Boolean> { continuation ->
                bleManager.setRadarFrameAdvertisingParametersConfiguration(
                    address,
                    advertisingInterval,
                    txPower,
                    RadarFrameConfigResultListener(continuation)
                )
            }
        }
    }
    // endregion

    // region 设置雷达检测坐标参数操作
    /**
     * 设置雷达参数
     */
    private class PeopleCoordinateConfigResultListener(private val continuation: CancellableContinuation<Boolean>) :
        OnModifyConfigurationListener {
        override fun onModifyResult(result: Boolean) {
            // Completes the coordinate-monitor setter with the manager's write result.
            continuation.resume(result, null)
        }
    }

    /**
     * The map is handed to the manager as the same reference. Its values are typed Any, so nothing
     * at compile time ties a key to its value type, and an empty map is forwarded as is.
     */
    suspend fun setRadarPeopleCoordinateMonitorConfiguration(configurationParams: Map<PeopleCoordinateMonitorCommandKeys, Any>): Boolean {
        return withContext(Dispatchers.Default) {
            val address = macAddress ?: return@withContext false
            suspendCancellableCoroutine<Boolean> { continuation ->
                bleManager.setRadarPeopleCoordinateMonitorConfiguration(
                    address,
                    configurationParams,
                    PeopleCoordinateConfigResultListener(continuation)
                )
            }
        }
    }
    // endregion

    // region 设置雷达检测人流量参数操作
    /**
     * 设置雷达参数
     */
    private class PeopleFlowConfigResultListener(private val continuation: CancellableContinuation<Boolean>) :
        OnModifyConfigurationListener {
        override fun onModifyResult(result: Boolean) {
            // Completes the people-flow setter with the manager's write result.
            continuation.resume(result, null)
        }
    }

    /**
     * Mirrors the coordinate setter with PeopleFlowMonitorCommandKeys: the map goes through
     * unchanged, and false covers both an unset address and a refused write.
     */
    suspend fun setRadarPeopleFlowMonitorConfiguration(configurationParams: Map<PeopleFlowMonitorCommandKeys, Any>): Boolean {
        return withContext(Dispatchers.Default) {
            val address = macAddress ?: return@withContext false
            suspendCancellableCoroutine<Boolean> { continuation ->
                bleManager.setRadarPeopleFlowMonitorConfiguration(
                    address,
                    configurationParams,
                    PeopleFlowConfigResultListener(continuation)
                )
            }
        }
    }
    // endregion
}
