package com.valnora.sensor.client.view.fragment

import android.content.Intent
import android.graphics.Paint
import android.net.Uri
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.valnora.sensor.client.AppVersionHelper
import com.valnora.sensor.client.R
import com.valnora.sensor.client.base.BaseFragment
import com.valnora.sensor.client.listener.ClickGuardListener
import com.valnora.sensor.client.util.RegionUtils

/**
 * "关于我们"页面
 */
class AboutUsFragment : BaseFragment() {
    /**
     * Assigned in initViews before updateUrl runs; reading it earlier throws because it is
     * lateinit.
     */
    private lateinit var tvUrl: TextView

    override fun initViews(view: View) {
        initToolbar(view.findViewById<Toolbar>(R.id.toolbar))
        tvUrl = view.findViewById(R.id.tv_about_us_url)
        view.findViewById<TextView>(R.id.tv_splash_company_right).text =
            "Copyright \u00a92017-2019. ALL Right Reserved"
        val versionName = view.findViewById<TextView>(R.id.tv_about_us_version_name)
        // Must follow the tvUrl assignment above, since updateUrl reads tvUrl.
        updateUrl()
        versionName.text = AppVersionHelper.getVersionName(requireContext())
    }

    /**
     * 动态更新 url
     */
    private fun updateUrl() {
        // The click lambda captures this value, so the link opened always matches the text shown.
        var url: String
        // Chinese locales get the domestic site, every other locale the global one.
        if (RegionUtils.isChineseLocale()) {
            url = "https://www.sensor-vendor.example/"
        } else {
            url = "https://www.sensor-vendor-global.example"
        }
        tvUrl.text = url
        // Assigning flags replaces all existing paint flags, which clears anti-aliasing, so the
        // next line turns it back on.
        tvUrl.paint.flags = Paint.UNDERLINE_TEXT_FLAG
        tvUrl.paint.isAntiAlias = true
        tvUrl.setOnClickListener(ClickGuardListener(View.OnClickListener {
            // Implicit ACTION_VIEW intent, so whichever app handles the URL scheme opens the link.
            val intent = Intent()
            intent.action = Intent.ACTION_VIEW
            intent.data = Uri.parse(url)
            startActivity(intent)
        }))
    }


    /**
     * Inflates the about-us activity layout for this fragment.
     */
    override fun getLayoutId(): Int = R.layout.activity_about_us

}
