/*
 * Turns SensorMixManager's callback-based operations into suspend functions and adds two matching
 * helpers for SensorModule. Each wrapper starts one request with an anonymous listener and resumes
 * the waiting coroutine with the value that listener delivers. Most wrappers use suspendCoroutine,
 * which cannot be cancelled and throws IllegalStateException if the listener fires a second time;
 * the two history reads use suspendCancellableCoroutine. If a listener is never invoked, the
 * caller stays suspended. JvmName exposes these top-level functions to Java as static methods of
 * ExtensionKt.
 */
@file:JvmName("ExtensionKt")

package com.valnora.sensor.client.util

import com.valnora.sensor.ble.bean.HtHistoryData
import com.valnora.sensor.ble.bean.SensorModule
import com.valnora.sensor.ble.interfaces.outside.OnModifyConfigurationListener
import com.valnora.sensor.ble.interfaces.outside.OnReceiveDataListener
import com.melrelix.radar.utils.LogUtil
import com.valnora.sensor.blev3.enums.HtFrameType
import com.valnora.sensor.blev3.frames.ht.HtFrame
import com.valnora.sensor.mix.SensorMixManager
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Returns exactly the Boolean that powerOff reports to its listener, with no timeout or retry
 * added here.
 */
suspend fun SensorMixManager.awaitPowerOff(
    mac: String
): Boolean {
    // The listener may run on any thread; suspendCoroutine resumes the caller on its own
    // dispatcher.
    return suspendCoroutine { cont ->
        powerOff(mac, object : OnModifyConfigurationListener {
            override fun onModifyResult(p0: Boolean) {
                cont.resume(p0)
            }

        })
    }
}

suspend fun SensorMixManager.awaitReadHtV2HistoryData(
    mac: String
): List<HtHistoryData> {
    // This version can be cancelled. Cancelling resumes the caller with CancellationException, and
    // a callback that arrives afterwards is ignored. A second receiverData call before
    // cancellation throws IllegalStateException. The handler is empty, so cancellation is not
    // passed on to readHtHistoryData.
    return suspendCancellableCoroutine { cont ->
        cont.invokeOnCancellation {  }
        readHtHistoryData(mac, object :OnReceiveDataListener<HtHistoryData>{
            override fun receiverData(p0: String?, p1: MutableList<HtHistoryData>) {
                // Only the list is returned; the String passed with it is dropped.
                cont.resume(p1)
            }
        })
    }
}

/**
 * Follows the same cancellable pattern as the V2 read, but calls readHtV3HistoryData and logs once
 * before the request and once when data arrives.
 */
suspend fun SensorMixManager.awaitReadHtV3HistoryData(
    mac: String
): List<HtHistoryData> {
    LogUtil.e("awaitReadHtV3HistoryData","readHtV3HistoryData start")
    return suspendCancellableCoroutine { cont ->
     cont.invokeOnCancellation {  }
     readHtV3HistoryData(mac, object :OnReceiveDataListener<HtHistoryData>{
         override fun receiverData(p0: String?, p1: MutableList<HtHistoryData>) {
             LogUtil.e("awaitReadHtV3HistoryData","readHtV3HistoryData")
             cont.resume(p1)
         }

     })
 }
}

suspend fun SensorMixManager.awaitReset(
    mac: String
): Boolean {
    return suspendCoroutine { cont ->
        reset(mac, object : OnModifyConfigurationListener {
            override fun onModifyResult(p0: Boolean) {
                cont.resume(p0)
            }

        })
    }
}

/**
 * Each setter wrapper from here on forwards its arguments and a listener, then returns the
 * listener's Boolean unchanged.
 */
suspend fun SensorMixManager.awaitSetBroadcastInterval(
    mac: String, interval: Int
): Boolean {
    return suspendCoroutine { cont ->
        setBroadcastInterval(mac, interval, object : OnModifyConfigurationListener {
            override fun onModifyResult(p0: Boolean) {
                cont.resume(p0)
            }

        })
    }
}

suspend fun SensorMixManager.awaitSetBroadcastPower(
    mac: String, power: Int
): Boolean {
    return suspendCoroutine { cont ->
        setBroadcastPower(mac, power, object : OnModifyConfigurationListener {
            override fun onModifyResult(p0: Boolean) {
                cont.resume(p0)
            }

        })
    }
}

suspend fun SensorMixManager.awaitSetDataCollectionInterval(
    mac: String, interval: Int
): Boolean {
    return suspendCoroutine { cont ->
        setDataCollectionInterval(mac, interval, object : OnModifyConfigurationListener {
            override fun onModifyResult(p0: Boolean) {
                cont.resume(p0)
            }

        })
    }
}

suspend fun SensorMixManager.awaitSetDelayedRecordingTime(
    mac: String, time: Int
): Boolean {
    return suspendCoroutine { cont ->
        setDelayedRecordingTime(mac, time, object : OnModifyConfigurationListener {
            override fun onModifyResult(p0: Boolean) {
                cont.resume(p0)
            }

        })
    }
}

/**
 * Passes the seven arguments through in declared order; no range check on thresholds or delays
 * happens here.
 */
suspend fun SensorMixManager.awaitSetHtAlarmValueV3(
    mac: String,
    enableMinTemp: Boolean,
    enableMinHum: Boolean,
    minTemp: Float,
    minHum: Float,
    minTempDelay: Int,
    minHumDelay: Int
): Boolean {
    return suspendCoroutine { cont ->
        setHtAlarmValueV3(
            mac,
            enableMinTemp,
            enableMinHum,
            minTemp,
            minHum,
            minTempDelay,
            minHumDelay,
            object : OnModifyConfigurationListener {
                override fun onModifyResult(p0: Boolean) {
                    cont.resume(p0)
                }

            })
    }
}

/**
 * Forwards to setIndustrialHtAlarmValue, which has a different name from this wrapper, with the
 * ten arguments in declared order.
 */
suspend fun SensorMixManager.awaitSetIndustrialAlarm(
    mac: String,
    enableTemp: Boolean,
    enableHum: Boolean,
    enablePressure: Boolean,
    minTemp: Float,
    minHum: Float,
    dewPoint: Float,
    pressure: Float,
    tempAndHumDelay: Int,
    pressureDelay: Int
): Boolean {
    return suspendCoroutine { cont ->
        setIndustrialHtAlarmValue(
            mac,
            enableTemp,
            enableHum,
            enablePressure,
            minTemp,
            minHum,
            dewPoint,
            pressure,
            tempAndHumDelay,
            pressureDelay,
            object : OnModifyConfigurationListener {
                override fun onModifyResult(p0: Boolean) {
                    cont.resume(p0)
                }

            })
    }
}

suspend fun SensorMixManager.awaitSetMultiBroadcastInterval(
    mac: String, interval: Int, multiInterval: Int
): Boolean {
    return suspendCoroutine { cont ->
        setMultiBroadcastInterval(
            mac,
            interval,
            multiInterval,
            object : OnModifyConfigurationListener {
                override fun onModifyResult(p0: Boolean) {
                    cont.resume(p0)
                }

            })
    }
}

suspend fun SensorMixManager.awaitSetSensorName(
    mac: String, name: String
): Boolean {
    return suspendCoroutine { cont ->
        setSensorName(mac, name, object : OnModifyConfigurationListener {
            override fun onModifyResult(p0: Boolean) {
                cont.resume(p0)
            }

        })
    }
}

suspend fun SensorMixManager.awaitSetTemperatureUnit(
    mac: String, unit: Boolean
): Boolean {
    return suspendCoroutine { cont ->
        setTemperatureUnit(mac, unit, object : OnModifyConfigurationListener {
            override fun onModifyResult(p0: Boolean) {
                cont.resume(p0)
            }

        })
    }
}

suspend fun SensorMixManager.awaitSwitchStorage(
    mac: String, open: Boolean
): Boolean {
    return suspendCoroutine { cont ->
        setOpenHistoryDataStore(mac, open, object : OnModifyConfigurationListener {
            override fun onModifyResult(p0: Boolean) {
                cont.resume(p0)
            }

        })
    }
}

// Matches the sensor type against the selected category key
fun SensorModule.filter(key: Int): Boolean {
    // Example: a module of type 32 passes key 3 but not key 4. Any key other than 3, 4 or 5
    // matches nothing.
    return when (key) {
        3 -> {
            type == 3 || type == 30 || type == 32
        }
        4 -> {
            type == 33 || type == 34
        }
        5 -> {
            type == 4
        }
        else -> {
            false
        }
    }
}

/**
 * Does a case-insensitive substring match. MACs are compared with colons removed, so "bbcc"
 * matches AA:BB:CC:11:22:33 but "bb:cc" does not. Types 30 and 32 search the device name from
 * their HT frame, and types 33 and 34 from their industrial HT frame; either falls back to the MAC
 * alone when that frame is absent. Other types search the module name. An empty filterText matches
 * every module.
 */
fun SensorModule.filter(filterText: String): Boolean {
    var key = filterText
    key = key.lowercase()
    return if (type == 30 || type == 32) {
        if (getMinewFrame(HtFrameType.HT_FRAME) != null) {
            (getMinewFrame(HtFrameType.HT_FRAME) as HtFrame).deviceName.lowercase()
                .contains(key) || macAddress.replace(":", "").lowercase()
                .contains(key)
        } else macAddress.replace(":", "").lowercase().contains(key)
    } else if (type == 33 || type == 34) {
        if (getMinewFrame(HtFrameType.INDUSTRIAL_HT_FRAME) != null) {
            (getMinewFrame(HtFrameType.INDUSTRIAL_HT_FRAME) as HtFrame).deviceName.lowercase()
                .contains(key) || macAddress.replace(":", "").lowercase()
                .contains(key)
        } else macAddress.replace(":", "").lowercase().contains(key)
    } else name.lowercase().contains(key) || macAddress.replace(
        ":",
        ""
    ).lowercase().contains(key)
}

/**
 * Behaves like awaitSetSensorName. The three-argument call inside cannot resolve to this
 * two-argument extension, so it reaches the manager's listener-based setSensorName instead of
 * recursing.
 */
suspend fun SensorMixManager.setSensorName(
    mac: String, name: String
): Boolean {
    return suspendCoroutine { cont ->
        setSensorName(mac, name, object : OnModifyConfigurationListener {
            override fun onModifyResult(p0: Boolean) {
                cont.resume(p0)
            }

        })
    }
}
