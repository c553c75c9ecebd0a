/*
 * Runs app-wide setup once at process start and keeps global handles that other code reads through
 * the companion. onCreate publishes the instance and registers the activity tracker. It then
 * initializes the utility, key-value and dialog libraries, opens a greenDAO session on sensor.db
 * and hands connStateLiveData to ConnStateManager. instance and getAppContext work only after
 * onCreate has run; reading the lateinit property earlier throws.
 */
package com.valnora.sensor.client.app

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import com.blankj.utilcode.util.Utils
import com.kongzue.dialogx.DialogX
import com.kunminx.architecture.ui.callback.UnPeekLiveData
import com.melrelix.common.base.CommonApplication
import com.tencent.mmkv.MMKV
import com.valnora.sensor.client.db.MySQLiteOpenHelper
import com.valnora.sensor.client.db.manager.DaoMaster
import com.valnora.sensor.client.db.manager.DaoSession
import com.valnora.sensor.client.model.ConnStateManager
import com.valnora.sensor.client.model2.ConnState

/**
 * The Application: sets up storage (MMKV, the greenDAO session), dialogs, and feeds every
 * connection state of the HT and door sensors into connStateLiveData.
 */
class SensorApp : CommonApplication() {

    val connStateLiveData = UnPeekLiveData<ConnState>()

    lateinit var daoSession: DaoSession
        private set

    override fun onCreate() {
        super.onCreate()
        // Set first so that anything the later initializers call can already reach getAppContext.
        instance = this
        registerActivityLifecycleCallbacks(activityManager)
        Utils.init(this)
        MMKV.initialize(this)
        DialogX.init(this)
        // writableDb opens or creates the database on the calling thread, and daoSession throws if
        // it is read before this line.
        daoSession = DaoMaster(MySQLiteOpenHelper(this, "sensor.db", null).writableDb).newSession()
        ConnStateManager.observeConnState(connStateLiveData)
    }

    /** The activities that are alive, oldest first. */
    class ActivityManager : Application.ActivityLifecycleCallbacks {
        val activities = mutableListOf<Activity>()

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            activities.add(activity)
        }

        override fun onActivityDestroyed(activity: Activity) {
            activities.remove(activity)
        }

        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityResumed(activity: Activity) {}
        override fun onActivityPaused(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    }

    companion object {
        @JvmStatic
        lateinit var instance: SensorApp
            private set

        /**
         * There is one tracker per process, created with the companion, so it exists before
         * onCreate registers it.
         */
        @JvmStatic
        val activityManager = ActivityManager()

        @JvmStatic
        fun getAppContext(): Context = instance.applicationContext
    }
}
