package com.valnora.sensor.client.view.fragment

import android.content.Intent
import android.graphics.Paint
import android.net.Uri
import android.text.TextPaint
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import app.ui.callback.ClickThrottleListener
import app.util.LocaleUtils
import com.valnora.sensor.client.R
import com.valnora.sensor.client.app.BaseSensorActivity
import com.valnora.sensor.client.util.AppUtil
import com.valnora.sensor.client.view.activity.WebViewActivity

class AboutUsActivity : BaseSensorActivity() {
    override fun getLayoutResId(): Int {
        return R.layout.activity_about_us
    }

    override fun onViewsReady() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setupToolbar(toolbar)
        findViewById<TextView>(R.id.privacy_policy_tv).setOnClickListener {
            onPrivacyPolicyClick(it)
        }
        (findViewById<View>(R.id.tv_splash_company_right) as TextView).apply {
            text = "Copyright ©2017-2019. ALL Right Reserved"
        }
        (findViewById<View>(R.id.tv_about_us_version_name) as TextView).apply {
            // Called inside this apply block, but it works on the company-info view, not the
            // version view.
            setupCompanyInfo()
            text = AppUtil.getVersionName(this@AboutUsActivity)
        }
    }

    private fun setupCompanyInfo() {
        findViewById<TextView>(R.id.tv_splash_company_info).let {
            val paint: TextPaint = it.paint
            // Assigning flags replaces every other paint flag, so anti-aliasing has to be switched
            // back on in the next line.
            paint.flags = Paint.UNDERLINE_TEXT_FLAG
            paint.isAntiAlias = true
            // The link target depends on whether the current locale is Chinese.
            val address = if (LocaleUtils.INSTANCE.isChineseLocale()) {
                "https://www.company-site.example/"
            } else {
                "https://www.company.example"
            }
            it.setOnClickListener(ClickThrottleListener {
                openUrl(address, it)
            })
        }
    }

    private fun openUrl(urlText: String, view: View) {
        // An implicit ACTION_VIEW intent lets the system choose which app opens the address.
        startActivity(Intent().apply {
            action = Intent.ACTION_VIEW
            data = Uri.parse(urlText)
        })
    }

    private fun onPrivacyPolicyClick(it: View) {
        openWebView()
    }

    private fun openWebView() {
        val intent = Intent()
        intent.setClass(this, WebViewActivity::class.java)
        startActivity(intent)
    }


}
