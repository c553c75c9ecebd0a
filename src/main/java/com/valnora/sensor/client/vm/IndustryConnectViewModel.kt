/*
 * Exposes one Bluetooth industrial temperature/humidity sensor to the UI through a singleton
 * manager whose operations report back through listener callbacks. Most suspend methods wrap one
 * such call in the same way: they move to Dispatchers.Default, return a fallback value when the
 * shared mac property is null, and otherwise suspend until the listener delivers a result. The
 * caller must set mac before these calls, because every device operation reads the target address
 * from it. Connection changes reach observers only through connectionListener, which writes into
 * connectionState. History export is the one step that touches files, and it runs on
 * Dispatchers.IO.
 */
package com.valnora.sensor.client.vm

import androidx.lifecycle.ViewModel
import com.kunminx.architecture.domain.message.MutableResult
import com.valnora.sensor.ble.bean.HtHistoryData
import com.valnora.sensor.ble.interfaces.outside.OnReceiveDataListener
import com.valnora.sensor.client.control.IndustryConnector
import com.valnora.sensor.client.model2.WriteDataResult
import com.valnora.sensor.client.util.DataUtil
import com.melrelix.radar.bean.DeviceInfoAdvertisingParametersConfiguration
import com.rennotia.industry.bean.HTSensorSettingData
import com.rennotia.industry.bean.IndustryHtParametersConfiguration
import com.rennotia.industry.bean.IndustryHtSensorConfiguration
import com.rennotia.industry.enums.MSensorConnectionState
import com.rennotia.industry.interfaces.OnConnStateListener
import com.valnora.sensor.ble.interfaces.outside.OnFirmwareUpgradeListener
import com.valnora.sensor.ble.interfaces.outside.OnModifyConfigurationListener
import com.melrelix.radar.interfaces.OnQueryResultListener
import com.rennotia.industry.manager.IndustrySensorBleManager
import com.melrelix.radar.utils.LogUtil
import com.melrelix.radar.utils.NumberUtil
import java.text.SimpleDateFormat
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

class IndustryConnectViewModel : ViewModel(){
    /**
     * 连接控制类
     */
    val bleManager = IndustrySensorBleManager.getInstance()
    /**
     * Used only by connect; every other device call goes through bleManager.
     */
    private val connector = IndustryConnector()
    /**
     * The builder rejects null values, and only connectionListener writes to it.
     */
    val connectionState: MutableResult<MSensorConnectionState> = MutableResult.Builder<MSensorConnectionState>().setAllowNullValue(false).create()
    /**
     * Every device operation below reads this address. While it is null, each suspend method
     * returns its fallback value (false, null or 0) without calling bleManager.
     */
    var mac: String? = null
    /**
     * Because of lazy, the listener object is built on first access, and every later read gets
     * that same instance.
     */
    val connectionListener: OnConnStateListener by lazy {
        OnConnStateListener { macAddress: String?, connectionState: MSensorConnectionState? ->
            LogUtil.d("connectionListener", "connectionState=$connectionState")
            // The qualifier is needed because the lambda parameter connectionState shadows this
            // property inside the lambda.
            this@IndustryConnectViewModel.connectionState.value = connectionState
            }
    }

    private val timeTransform = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
    //断开连接
    fun connect(mac: String){
        // Passes the given address straight to the connector's disconnectSensor and leaves the mac
        // property unchanged.
        connector.disconnectSensor(mac)
    }

    /**
     * Unlike the other operations, this one uses callbacks instead of suspending. Each listener
     * event is forwarded to the matching lambda on whatever thread the manager calls it from. mac
     * must be non-null before the call, because there is no null check here.
     */
    fun upgradeFirmware(
        fileByte: ByteArray,
        progressCallBack: (Int) -> Unit,
        successCallBack: () -> Unit,
        failCallBack: () -> Unit
    ) {
        bleManager.firmwareUpgrade(
            mac!!,
            fileByte,
            object : OnFirmwareUpgradeListener {
                override fun updateProgress(progress: Int) {
                    progressCallBack.invoke(progress)
                }

                override fun upgradeFailed() {
                    failCallBack.invoke()
                }

                override fun upgradeSuccess() {
                    successCallBack.invoke()
                }
            })
    }

    //关机
    suspend fun shutdown() : Boolean{
        // The same pattern is used below. suspendCancellableCoroutine parks the coroutine until
        // onModifyResult runs, and the value passed to resume becomes res. If the caller is
        // cancelled while waiting, the call ends with CancellationException instead of a Boolean.
        return withContext(Dispatchers.Default){
            if (mac == null) return@withContext false
            val res : Boolean = suspendCancellableCoroutine<Boolean>{ cancellableContinuation->
                bleManager.powerOff(mac!!,object :
                OnModifyConfigurationListener{
                    override fun onModifyResult(value: Boolean) {
                        // The second argument is the onCancellation handler, and null means no
                        // cleanup runs if the result arrives after cancellation.
                        cancellableContinuation.resume(value, null)
                    }
                })
            }
            return@withContext res
        }
    }

    //恢复出厂设置
    suspend fun reset() : Boolean{
        // false means either that no MAC is set or that the manager reported the reset as
        // unsuccessful. The caller cannot tell these two cases apart.
        return withContext(Dispatchers.Default){
            if (mac == null) return@withContext false
            val res = suspendCancellableCoroutine<Boolean> {  cancellableContinuation->
                bleManager.reset(mac!!,object : OnModifyConfigurationListener{
                    override fun onModifyResult(value: Boolean) {
                        cancellableContinuation.resume(value, null)
                    }
                })
            }
            return@withContext res
        }
    }

    //查询温湿度传感器配置信息
    suspend fun queryIndustryHTSensorConfiguration() : IndustryHtSensorConfiguration?{
        return withContext(Dispatchers.Default){
            if (mac == null) return@withContext null
            val res: IndustryHtSensorConfiguration? = suspendCancellableCoroutine<IndustryHtSensorConfiguration?> { cancellableContinuation->
                bleManager.queryIndustryHTSensorConfiguration(mac!!,object : OnQueryResultListener<IndustryHtSensorConfiguration>{
                    override fun OnQueryResult(isSuccess: Boolean, value: IndustryHtSensorConfiguration?) {
                        // On failure, any value the listener delivers is discarded. So null covers
                        // three cases: no MAC, a failed query, and a successful query that carried
                        // no value.
                        val re = if (isSuccess) {
                            value
                        }else{
                            null
                        }
                        cancellableContinuation.resume(re, null)
                    }
                })
            }
            return@withContext res
        }
    }

    //查询温湿度广播配置信息
    suspend fun queryIndustryHTFrameAdvertisingParametersConfiguration() : IndustryHtParametersConfiguration?{
        return withContext(Dispatchers.Default){
            if (mac == null) return@withContext null
            // Same mapping as the sensor configuration query: a failed query becomes null no
            // matter what value arrives.
            val res : IndustryHtParametersConfiguration?= suspendCancellableCoroutine<IndustryHtParametersConfiguration?> { cancellableContinuation->
                bleManager.queryIndustryHTFrameAdvertisingParametersConfiguration(mac!!,object : OnQueryResultListener<IndustryHtParametersConfiguration>{
                    override fun OnQueryResult(isSuccess: Boolean, value: IndustryHtParametersConfiguration?) {
                        val result = if (isSuccess) {
                            value
                        }else{
                            null
                        }
                        cancellableContinuation.resume(result, null)
                    }
                })
            }
            return@withContext res
        }
    }

    //查询设备信息广播配置信息
    suspend fun queryDeviceInfoFrameAdvertisingParametersConfiguration() : DeviceInfoAdvertisingParametersConfiguration?{
        return withContext(Dispatchers.Default){
            if (mac == null) return@withContext null
            // Follows the same null-on-failure rule as the two queries above.
            val res : DeviceInfoAdvertisingParametersConfiguration?= suspendCancellableCoroutine<DeviceInfoAdvertisingParametersConfiguration?> {cancellableContinuation->
                bleManager.queryDeviceInfoFrameAdvertisingParametersConfiguration(mac!!,object : OnQueryResultListener<DeviceInfoAdvertisingParametersConfiguration>{
                    override fun OnQueryResult(isSuccess: Boolean, value: DeviceInfoAdvertisingParametersConfiguration?) {
                        val result = if (isSuccess) {
                            value
                        }else{
                            null
                        }
                        cancellableContinuation.resume(result, null)
                    }

                })
            }
            return@withContext res
        }
    }

    //设置温湿度传感器配置信息
    suspend fun setIndustryHTSensorConfiguration(htSettingData : List<HTSensorSettingData>, samplingInterval: Int) : Boolean{
        return withContext(Dispatchers.Default){
            if (mac == null) return@withContext false
            // The settings list and sampling interval are passed to the manager unchanged. No
            // range check happens here.
            val res : Boolean = suspendCancellableCoroutine<Boolean>{ cancellableContinuation->
                bleManager.setIndustryHTSensorConfiguration(mac!!,htSettingData,samplingInterval,object : OnModifyConfigurationListener{
                    override fun onModifyResult(value: Boolean) {
                        cancellableContinuation.resume(value, null)
                    }

                })
            }

            return@withContext res
        }
    }

    //设置设备信息广播配置信息
    suspend fun setDeviceInfoFrameAdvertisingParametersConfiguration(advertisingInterval: Int,txPower: Int): Boolean{
        return withContext(Dispatchers.Default){
            if (mac == null) return@withContext false
            // The advertising interval and transmit power are forwarded as given. Any limits on
            // them are left to the manager or the device.
            val res = suspendCancellableCoroutine<Boolean> { cancellableContinuation ->
                bleManager.setDeviceInfoFrameAdvertisingParametersConfiguration(mac!!,advertisingInterval,txPower,object : OnModifyConfigurationListener{
                    override fun onModifyResult(value: Boolean) {
                        cancellableContinuation.resume(value, null)
                    }

                })
            }
            // As the last expression of the withContext block, res is its result, the same as the
            // explicit return@withContext form used above.
            res
        }
    }

    //设置温湿度广播信息
    suspend fun setIndustryHTFrameAdvertisingParametersConfiguration(advertisingInterval:Int,txPower : Int,advertisingName : String): Boolean{
        return withContext(Dispatchers.Default){
            if (mac == null) return@withContext false
            // Like the device-info frame setter, but it also sends advertisingName.
            val res = suspendCancellableCoroutine<Boolean> { cancellableContinuation ->
                bleManager.setIndustryHTFrameAdvertisingParametersConfiguration(mac!!,advertisingInterval,txPower,advertisingName,object : OnModifyConfigurationListener{
                    override fun onModifyResult(value: Boolean) {
                        cancellableContinuation.resume(value, null)
                    }

                })
            }
            res
        }
    }

    //获取高温高湿历史记录
    suspend fun readHtHistoryData(startTime : Long ,endTime : Long, systemTime : Long) : List<HtHistoryData>?{
        return withContext(Dispatchers.Default){
            if (mac == null) return@withContext null
            // startTime, endTime and systemTime go to the manager as they are. Their units and
            // time base are whatever readHtHistoryData expects.
            val res= suspendCancellableCoroutine<List<HtHistoryData>?> { cancellableContinuation ->
                bleManager.readHtHistoryData(mac!!,startTime,endTime,systemTime,object :
                    OnReceiveDataListener<HtHistoryData> {
                    override fun receiverData(macAddress: String?, list: List<HtHistoryData>?) {
                        // Null is returned when no MAC is set or the listener passes no list.
                        cancellableContinuation.resume(list, null)
                    }

                })
            }

            res
        }
    }

    /**
     * Runs on Dispatchers.IO because it writes a file. The result comes from
     * DataUtil.exportTempHistoryListToFile in both branches.
     */
    suspend fun exportHistoryData(isCelsius : Boolean, macAddress : String, htHistoryDataList : List<HtHistoryData>) : WriteDataResult = withContext(Dispatchers.IO){
        if (isCelsius){
            // Celsius readings are written unchanged. The file name removes the colons from the
            // address, so "AA:BB:CC:DD:EE:FF" gives "Industry-HT-AABBCCDDEEFF(<formatted
            // now>).csv".
            DataUtil.exportTempHistoryListToFile("Industry-HT-"+macAddress.replace(":","")+"("+ DataUtil.formatDate(System.currentTimeMillis())+").csv",htHistoryDataList as ArrayList<HtHistoryData>,"MST01")
        } else {
            // Builds a separate list so that the caller's HtHistoryData objects keep their Celsius
            // values.
            val htHistoryFDataList = ArrayList<HtHistoryData>()
            for (i in htHistoryDataList.indices){
                val htHistoryData = htHistoryDataList[i]
                // Converts each temperature with F = 1.8·C + 32, done in Double and then narrowed
                // to Float. For example, 25.0 gives 77.0 and 20.5 gives 68.9, and both are passed
                // to NumberUtil.setScale with 2. The address, humidity and time are copied
                // unchanged.
                htHistoryFDataList.add(HtHistoryData(htHistoryData.macAddress, NumberUtil.setScale((1.8*htHistoryData.temperature+32).toFloat(),2),htHistoryData.humidity,htHistoryData.time))
            }
            // Same file name scheme and "MST01" argument as the Celsius branch, so only the
            // temperature values differ between the two outputs.
            DataUtil.exportTempHistoryListToFile("Industry-HT-"+macAddress.replace(":","")+"("+ DataUtil.formatDate(System.currentTimeMillis())+").csv",htHistoryFDataList,"MST01")
        }
    }

    //获取温度单位
    suspend fun queryTemperatureUnit() : Int{
        return withContext(Dispatchers.Default){
            // Because 0 is both the fallback and a possible reported unit, a caller cannot tell a
            // device answer of 0 from a missing MAC or a failed query.
            if (mac == null) return@withContext 0
            val res = suspendCancellableCoroutine<Int> {  cancellableContinuation ->
                bleManager.queryTemperatureUnit(mac!!,object : OnQueryResultListener<Int>{
                    override fun OnQueryResult(isSuccess: Boolean, unit: Int?) {
                        // The reported unit is returned on success; otherwise 0 is returned, as
                        // when no MAC is set.
                        cancellableContinuation.resume(if (isSuccess && unit != null) unit else 0, null)
                    }
                })
            }
            res
        }
    }

    //修改温度单位
    suspend fun setTemperatureUnit(isCelsius : Boolean) : Boolean{
        return withContext(Dispatchers.Default){
            if (mac == null) return@withContext false
            // isCelsius is forwarded as is. The Boolean result is the manager's own success flag,
            // or false when no MAC is set.
            val res= suspendCancellableCoroutine<Boolean> { cancellableContinuation->
                bleManager.setTemperatureUnit(mac!!,isCelsius, object :
                    OnModifyConfigurationListener {
                    override fun onModifyResult(value: Boolean) {
                        cancellableContinuation.resume(value, null)
                    }
                })
            }
            res
        }
    }

}
