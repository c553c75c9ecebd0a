/*
 * Fragment base that inflates the given layout, finds a toolbar in it, makes it the host
 * activity's action bar, and then hands the view to initViews. Status-bar styling goes through
 * SimpleImmersionProxy, which receives each lifecycle and visibility callback and uses this
 * owner's immersionBarEnabled and initImmersionBar. The host activity must be an
 * AppCompatActivity, because the toolbar code casts it.
 */
package com.melrelix.common.base

import android.content.res.Configuration
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.annotation.Nullable
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.gyf.immersionbar.ImmersionBar
import com.gyf.immersionbar.components.SimpleImmersionOwner
import com.gyf.immersionbar.components.SimpleImmersionProxy
import com.melrelix.common.R

abstract class BaseFragment(@LayoutRes layoutId: Int) : Fragment(layoutId), SimpleImmersionOwner {
    private val immersionBar = SimpleImmersionProxy(this)
    protected var toolbar: Toolbar? = null

    override fun initImmersionBar() {
        ImmersionBar.with(this).also {
            // Dark status-bar icons are requested only where the device supports them, so
            // elsewhere the default icon colour stays.
            if (ImmersionBar.isSupportStatusBarDarkFont()) {
                it.statusBarDarkFont(true)
            }
        }.init()
    }

    override fun immersionBarEnabled(): Boolean {
        return true
    }

    @ColorInt
    protected fun getColor(@ColorRes colorRes: Int): Int {
        return ContextCompat.getColor(requireContext(), colorRes)
    }

    protected fun getDrawable(@DrawableRes drawableRes: Int): Drawable? {
        return ContextCompat.getDrawable(requireContext(), drawableRes)
    }

    protected open fun initViews(view: View) {}

    /**
     * The provider is scoped to the activity, so fragments of one activity asking for the same
     * class get one shared instance.
     */
    protected open fun <T : ViewModel> createViewModel(modelClass: Class<T>): T {
        return ViewModelProvider(requireActivity()).get(modelClass)
    }

    /**
     * Override and return null to skip toolbar lookup and setup entirely.
     */
    @Nullable
    @IdRes
    protected open fun getToolbarId(): Int? {
        return R.id.toolbar
    }

    private fun configureToolbar(toolbar: Toolbar) {
        (activity as AppCompatActivity).setSupportActionBar(toolbar)
        (activity as AppCompatActivity).supportActionBar?.setDisplayShowTitleEnabled(false)
        // ImmersionBar adjusts the toolbar so its content sits below the status bar.
        ImmersionBar.setTitleBar(this, toolbar)
    }

    /**
     * 设置回退方法
     * @param returnFun 回退方法
     * @param returnIcon 回退图标
     */
    protected open fun setToolbarReturnFun(returnFun: () -> Unit, @DrawableRes returnIcon: Int? = null) {
        (activity as AppCompatActivity).supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowTitleEnabled(false)
            returnIcon?.run {
                setHomeAsUpIndicator(this)
            }
            // Relies on the toolbar field, so it only takes effect after onViewCreated has found
            // one. returnIcon replaces the up indicator only when given.
            toolbar?.setNavigationOnClickListener { returnFun() }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        Log.e("BaseFragment","onViewCreated:"+this::class.java.simpleName+",point="+this)
        Log.e("BaseFragment","savedInstanceState="+savedInstanceState)
        super.onViewCreated(view, savedInstanceState)
        // The toolbar is set up before initViews, so subclasses can call setToolbarReturnFun from
        // there.
        getToolbarId()?.let {
            toolbar = view.findViewById(it)
            // The layout must contain a Toolbar with this id, otherwise the !! throws.
            configureToolbar(toolbar!!)
        }
        initViews(view)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Each of these overrides runs the fragment's own handling first, then forwards the same
        // event to the proxy.
        immersionBar.onActivityCreated(savedInstanceState);
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        immersionBar.onConfigurationChanged(newConfig)
    }

    override fun onDestroy() {
        super.onDestroy()
        immersionBar.onDestroy()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden);
        immersionBar.onHiddenChanged(hidden)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        immersionBar.setUserVisibleHint(isVisibleToUser)
    }
}
