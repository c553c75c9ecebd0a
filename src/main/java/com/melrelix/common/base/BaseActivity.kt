/*
 * Activity base that gives the status bar dark icons on white and fits the window to system bars.
 * It also makes a Toolbar the action bar, with a back arrow that calls closeActivity.
 */
package com.melrelix.common.base

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.gyf.immersionbar.ImmersionBar
import com.melrelix.common.R

open class BaseActivity : AppCompatActivity() {

    protected open fun initStatusBar() {
        ImmersionBar.with(this)
            .statusBarDarkFont(true)
            .fitsSystemWindows(true)
            .statusBarColor(R.color.white)
            .init()
    }

    protected open fun closeActivity() {
        finish()
    }

    protected open fun setupToolbar(toolbar: Toolbar) {
        setSupportActionBar(toolbar)
        // If no action bar results, the navigation listener is never attached either.
        supportActionBar?.let { actionBar ->
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setDisplayShowTitleEnabled(false)
            toolbar.setNavigationOnClickListener {
                closeActivity()
            }
        }
    }
}
