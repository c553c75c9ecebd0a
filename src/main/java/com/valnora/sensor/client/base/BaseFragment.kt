/*
 * Base for the app's fragments. onCreateView inflates the subclass layout, finds an optional
 * toolbar, makes it the activity's action bar without a title, and then passes the root view to
 * initViews. It also sets a white status bar with dark text where supported, and offers helpers
 * for activity-scoped view models and navigation.
 */
package com.valnora.sensor.client.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.IdRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import com.gyf.immersionbar.ImmersionBar
import com.gyf.immersionbar.components.SimpleImmersionFragment
import com.valnora.sensor.client.R

/**
 * 基础Fragment
 */
abstract class BaseFragment : SimpleImmersionFragment() {

    private var toolbar: Toolbar? = null

    /**
     * 提供布局资源ID
     */
    protected abstract fun getLayoutId(): Int

    /**
     * 提供 ViewModel
     * @param modelClass ViewModel 类
     */
    protected fun <T : ViewModel> getViewModel(modelClass: Class<T>): T {
        // Scoped to the activity, so fragments hosted by the same activity get the same instance.
        return ViewModelProvider(requireActivity()).get(modelClass)
    }

    /**
     * 提供 Toolbar ID
     */
    @IdRes
    protected open fun getToolbarId(): Int? = R.id.toolbar

    /**
     * 初始化视图
     * @param rootView 根视图
     */
    protected open fun initViews(rootView: View) {}

    override fun initImmersionBar() {
        // Dark status bar text is requested only when the device supports it; the white background
        // and window fitting are always applied.
        val barWhite = ImmersionBar.with(this)
        //支持修改状态栏字体颜色
        if (ImmersionBar.isSupportStatusBarDarkFont()) {
            //默认状态栏字体颜色为黑色
            barWhite.statusBarDarkFont(true)
        }
        barWhite.fitsSystemWindows(true).statusBarColor(R.color.white).init()
    }

    /**
     * 初始化 Toolbar
     * @param toolbar Toolbar 视图
     */
    protected open fun initToolbar(toolbar: Toolbar) {
        // Does nothing unless the host is an AppCompatActivity. The back arrow is set only if an
        // action bar exists after setSupportActionBar.
        if (activity is AppCompatActivity) {
            val activity = activity as AppCompatActivity
            activity.setSupportActionBar(toolbar)
            activity.supportActionBar?.apply {
                setDisplayHomeAsUpEnabled(true) // 启用返回箭头
                setDisplayShowTitleEnabled(false)
                // The back arrow navigates up through the view's navigation controller, using the
                // shared BackClickListener.
                toolbar.setNavigationOnClickListener(BackClickListener)
            }
        }
    }

    /**
     * 初始化 Toolbar
     * @param toolbar Toolbar 视图
     */
    protected open fun initToolbarWithAction(toolbar: Toolbar, action: () -> Unit) {
        if (activity is AppCompatActivity) {
            val activity = activity as AppCompatActivity
            activity.setSupportActionBar(toolbar)
            activity.supportActionBar?.apply {
                setDisplayHomeAsUpEnabled(true) // 启用返回箭头
                setDisplayShowTitleEnabled(false)
                // Same setup as initToolbar, except that the back arrow runs the caller's action
                // instead of navigating.
                toolbar.setNavigationOnClickListener(ActionClickListener(action))
            }
        }
    }

    /**
     * 设置 Toolbar
     * @param toolbar Toolbar 视图
     */
    private fun setupToolbar(toolbar: Toolbar) {
        (activity as AppCompatActivity).setSupportActionBar(toolbar)
        (activity as AppCompatActivity).supportActionBar?.setDisplayShowTitleEnabled(false)
    }

    protected fun navigateUp2() {
        // Navigates up using this fragment's own navigation controller rather than one found from
        // a view.
        findNavController().navigateUp()
    }

    /**
     * 导航到指定目的地
     * @param destinationId 目的地 ID
     * @param args 传递的参数
     */
    protected fun navigateTo(@IdRes destinationId: Int, args: Bundle? = null) {
        findNavController().navigate(destinationId, args)
    }

    final override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(getLayoutId(), container, false)
        // A null id falls back to R.id.toolbar. A layout without that view leaves toolbar null,
        // and setup is skipped.
        toolbar = view.findViewById(getToolbarId() ?: R.id.toolbar)
        // Only installs the toolbar and hides the title; the back arrow comes from initToolbar or
        // initToolbarWithAction.
        toolbar?.let { setupToolbar(it) }
        // initViews runs after the toolbar is installed, so subclasses can pass it to initToolbar
        // there.
        initViews(view)
        return view
    }
}
