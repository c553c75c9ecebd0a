/*
 * Wraps MMKV's default instance to store and read simple typed values under string keys, with key
 * constants for login, policy consent, token, address, device key and first-start data. Every call
 * fetches the default instance again and asserts it is non-null with !!, which throws if MMKV
 * returns null.
 */
package com.valnora.sensor.client.util

import android.os.Bundle

import com.tencent.mmkv.MMKV

object DataStoreUtil {
    const val ACCOUNT = "account"
    const val PASSWORD = "password"
    const val POLICY_IS_AGREE = "policy_is_agree"
    const val TOKEN = "token"
    const val IP_ADDRESS = "ip_address"
    const val DEVICE_SECRET_KEY = "device_secret_key"
    const val FIRST_START_UP = "FIRST_START_UP"

    fun putData(key: String, value: Int) {
        val mmkv = MMKV.defaultMMKV()!!
        mmkv.encode(key, value)
    }

    fun putData(key: String, value: Boolean) {
        val mmkv = MMKV.defaultMMKV()!!
        mmkv.encode(key, value)
    }

    fun putData(key: String, value: Float) {
        val mmkv = MMKV.defaultMMKV()!!
        mmkv.encode(key, value)
    }

    fun getIntData(key: String): Int {
        val mmkv = MMKV.defaultMMKV()!!
        // A missing key decodes to MMKV's default of 0.
        return mmkv.decodeInt(key)
    }

    fun getBoolData(key: String): Boolean {
        val mmkv = MMKV.defaultMMKV()!!
        return mmkv.decodeBool(key, false)
    }

    fun getFloatData(key: String): Float {
        val mmkv = MMKV.defaultMMKV()!!
        // A missing key decodes to MMKV's default of 0f.
        return mmkv.decodeFloat(key)
    }

    fun putData(key: String, value: String) {
        val mmkv = MMKV.defaultMMKV()!!
        mmkv.encode(key, value)
    }

    fun getStringData(key: String): String {
        val mmkv = MMKV.defaultMMKV()!!
        // A missing key or a null stored value both yield an empty string.
        return mmkv.decodeString(key, "") ?: ""
    }

    fun putLoginData(bundle: Bundle) {
        val mmkv = MMKV.defaultMMKV()!!
        val keySet = bundle.keySet()
        keySet.forEach {
            // Every bundle value is cast to String. A non-String value throws and stops the loop,
            // and keys already written stay stored.
            val value = bundle.get(it) as String
            mmkv.encode(it, value)
        }
    }

    fun remove(key: String) {
        val mmkv = MMKV.defaultMMKV()!!
        mmkv.remove(key)
    }
}
