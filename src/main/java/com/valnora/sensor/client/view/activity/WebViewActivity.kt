/*
 * Shows one fixed remote page in a WebView, under a toolbar titled with the privacy policy string.
 * onViewsReady runs initTitleBar, which calls initWebView and assigns the lateinit webView. Only
 * after that is the URL loaded. onDestroy blanks, detaches and destroys the WebView before the
 * base class is torn down.
 */
package com.valnora.sensor.client.view.activity

import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.valnora.sensor.client.R
import com.valnora.sensor.client.app.BaseSensorActivity

class WebViewActivity : BaseSensorActivity() {

    private lateinit var tvTitle: TextView
    private lateinit var webView: WebView

    override fun getLayoutResId(): Int = R.layout.activity_web_view

    override fun onViewsReady() {
        initTitleBar()
        // This relies on initTitleBar having assigned webView through initWebView. Otherwise the
        // lateinit access throws.
        webView.loadUrl("https://app.vendor.example/app-static/index.html")
    }

    private fun initTitleBar() {
        tvTitle = findViewById(R.id.tv_title)
        tvTitle.text = resources.getText(R.string.privacy_policy)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setupToolbar(toolbar)
        initWebView()
    }

    private fun initWebView() {
        webView = findViewById(R.id.wv_html)
        webView.settings.apply {
            javaScriptEnabled = true
            useWideViewPort = true
            loadWithOverviewMode = true
            setSupportZoom(true)
            builtInZoomControls = true
            // Cached content is used when it exists, even if stale; the network is used only when
            // nothing is cached.
            cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
            allowFileAccess = true
            javaScriptCanOpenWindowsAutomatically = true
            loadsImagesAutomatically = true
            defaultTextEncodingName = "utf-8"
            domStorageEnabled = true
        }
        webView.webViewClient = InAppWebViewClient()
    }

    override fun onDestroy() {
        // The WebView loads an empty page and clears its history. It is then removed from its
        // parent before destroy(), so it is no longer attached when destroyed.
        webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null)
        webView.clearHistory()
        (webView.parent as ViewGroup).removeView(webView)
        webView.destroy()
        super.onDestroy()
    }

    class InAppWebViewClient : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            // Every navigation is loaded in this same WebView. Returning true tells the WebView
            // that the client handled it.
            view?.loadUrl(url!!)
            return true
        }
    }
}
