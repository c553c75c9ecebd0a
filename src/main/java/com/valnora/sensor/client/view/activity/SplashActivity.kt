/*
 * Shows a splash screen that goes on to MainActivity after a delay, or first asks for
 * privacy-policy consent. The consent flag is read from DataStoreUtil under "policy_is_agree".
 * When the flag is set, the launch is posted straight away. Otherwise a non-cancelable
 * PrivacyPolicyDialog is shown. Its callback either schedules the launch and stores the flag, or
 * clears the flag and ends the process.
 */
package com.valnora.sensor.client.view.activity

import android.content.Intent
import android.os.Handler
import android.widget.TextView
import app.util.ToastUtil
import com.gyf.immersionbar.ImmersionBar
import com.melrelix.common.model.LifecycleHandler
import com.valnora.sensor.client.R
import com.valnora.sensor.client.app.BaseSensorActivity
import com.valnora.sensor.client.util.DataStoreUtil
import com.valnora.sensor.client.view.fragment.dialogfragment.DialogCallback
import com.valnora.sensor.client.view.fragment.dialogfragment.PrivacyPolicyDialog
import kotlin.system.exitProcess

class SplashActivity : BaseSensorActivity() {

    private val handler: Handler = LifecycleHandler(this)

    override fun getLayoutResId(): Int = R.layout.fragment_splash

    override fun initStatusBar() {
        ImmersionBar.with(this).transparentStatusBar().transparentNavigationBar().transparentBar().fullScreen(true).init()
    }

    override fun onViewsReady() {
        findViewById<TextView>(R.id.tv_splash_company_right).text = "Copyright ©2017-2019. ALL Right Reserved"
        if (isPolicyAgreed()) postMainLaunch() else showPrivacyPolicy()
    }

    private fun isPolicyAgreed(): Boolean = DataStoreUtil.getBoolData("policy_is_agree")

    private fun setPolicyAgreed(value: Boolean) = DataStoreUtil.putData("policy_is_agree", value)

    private fun postMainLaunch() {
        // After 1500 ms, MainActivity is started and the splash is finished, so Back does not
        // return here.
        handler.postDelayed({ startActivity(Intent(this, MainActivity::class.java)); finish() }, 1500L)
    }

    private fun showPrivacyPolicy() {
        with(PrivacyPolicyDialog()) {
            adjustWindow = false
            isCancelable = false
            setListener(object : DialogCallback {
                override fun onStateChanged(isConfirmed: Boolean) {
                    // A rejection only shows a toast and returns, so nothing is launched or
                    // stored.
                    if (!isConfirmed) { ToastUtil.showToastRes(R.string.agree_policy); return }
                    postMainLaunch()
                    // The flag is written while the launch is still pending, well before the 1500
                    // ms delay runs out.
                    setPolicyAgreed(true)
                }
                override fun onReset() {
                    // Clearing the flag means the dialog is shown again on the next start.
                    // exitProcess(0) then ends the whole process, not just this activity.
                    setPolicyAgreed(false)
                    finish()
                    exitProcess(0)
                }
            })
            show(supportFragmentManager, "policy")
        }
    }
}
