/*
 * On creation, registers itself with ToastUtil and as the static instance, which cannot be read
 * before onCreate.
 */
package com.melrelix.common.base

import android.app.Application
import app.util.ToastUtil

open class CommonApplication : Application() {

    companion object {
        lateinit var instance: CommonApplication
    }

    override fun onCreate() {
        super.onCreate()
        ToastUtil.app = this
        instance = this
    }
}
