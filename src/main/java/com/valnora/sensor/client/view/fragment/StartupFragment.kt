/*
 * Hosts the bottom-tab shell. Six child pages share one container and are switched by hiding and
 * showing them, not by replacing them, so each page keeps its state. Home-tab taps and values
 * posted to HomeViewModel.countLiveData both go through showFragment. The observer remembers the
 * last index it received, so a later home-tab tap returns to that page. updateTabStyle only
 * recolours the two tab items and does not pick the page. The observer is registered without a
 * lifecycle owner in initViews, so onDestroyView has to remove it.
 */
package com.valnora.sensor.client.view.fragment

import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import app.ui.callback.ClickThrottleListener
import com.melrelix.common.base.BaseFragment
import com.melrelix.radar.utils.LogUtil
import com.valnora.sensor.client.R
import com.valnora.sensor.client.util.NumUtils
import com.valnora.sensor.client.view.fragment.industry_new_version.IndustryScanListFragment
import com.valnora.sensor.client.view.fragment.mtb02.AssetTagScanListFragment
import com.valnora.sensor.client.view.fragment.radar.RadarScanListFragment
import com.valnora.sensor.client.vm.HomeViewModel
import com.melrelix.radar.utils.RadarSensorUtil
import java.util.Arrays

class StartupFragment : BaseFragment(R.layout.fragment_startup), View.OnClickListener {

    private lateinit var homeViewModel: HomeViewModel
    private lateinit var ivHomePic: ImageView
    private lateinit var ivMyPic: ImageView
    private lateinit var tvHomeText: TextView
    private lateinit var tvMyText: TextView
    private lateinit var observer: Observer<Int>
    /**
     * Index last posted to countLiveData. It is reused when the home tab is tapped while
     * continuedReset is false.
     */
    private var lastShowHomeFragment = 0
    /**
     * Index of the visible page. -1 means none is shown yet, which makes showFragment hide every
     * added page other than the target.
     */
    private var currentShowFragmentIndex: Int = -1
    /**
     * Pages 0 to 4 can be selected through countLiveData, and page 5 is only reached from the my
     * tab.
     */
    private val fragmentList = arrayOf(
        DeviceTypeListFragment(),
        HomeFragment(), IndustryScanListFragment(), RadarScanListFragment(), AssetTagScanListFragment(),
        PersonCenterFragment()
    )
    /**
     * Stays true until a non-negative index is observed. A negative index sets it back to true, so
     * the home tab then falls back to page 0.
     */
    private var continuedReset = true

    private fun updateTabStyle(isHomeSelected: Boolean) {
        if (isHomeSelected) {
            // 首页选中样式
            ivHomePic.isSelected = true
            ivMyPic.isSelected = false
            tvHomeText.setTextColor(getColor(R.color.main_color))
            tvMyText.setTextColor(getColor(R.color.unselect))
        } else {
            // 我的选中样式
            ivHomePic.isSelected = false
            ivMyPic.isSelected = true
            tvHomeText.setTextColor(getColor(R.color.unselect))
            tvMyText.setTextColor(getColor(R.color.main_color))
        }
    }

    /**
     * Prefers the fragment already registered under "page_$index". After the child manager
     * restores its pages, the restored instance is reused instead of the fresh one in
     * fragmentList.
     */
    private fun page(index: Int): Fragment =
        childFragmentManager.findFragmentByTag("page_$index") ?: fragmentList[index]

    private fun showFragment(index: Int) {
        if (currentShowFragmentIndex == index) return
        val transaction = childFragmentManager.beginTransaction()

        // 隐藏当前显示的Fragment
        if (currentShowFragmentIndex in fragmentList.indices) {
            Log.e("BaseFragment", "hide fragment");
            transaction.hide(page(currentShowFragmentIndex))
        } else {
            // With no known current page, for example on the first call or after restored state,
            // every added page except the target is hidden, so only one stays visible.
            fragmentList.indices.filter { it != index && page(it).isAdded }.forEach { transaction.hide(page(it)) }
        }

        // 显示新的Fragment
        if (page(index).isAdded) {
            Log.e("BaseFragment", "show fragment");
            transaction.show(page(index))
        } else {
            Log.e("BaseFragment", "add fragment");
            transaction.add(R.id.fl_home_container, page(index), "page_$index")
        }

        // commit() runs the hide and show later on the main thread, but currentShowFragmentIndex
        // is updated at once, so a repeat call with the same index returns early.
        transaction.commit()
        currentShowFragmentIndex = index
    }

    override fun initViews(view: View) {
        LogUtil.e("StartupFragment", "initView:")
        homeViewModel = createViewModel(HomeViewModel::class.java)
        LogUtil.e("tetetetete", "StartupFragment $homeViewModel")
        view.findViewById<LinearLayout>(R.id.ll_home).setOnClickListener(ClickThrottleListener(this))
        view.findViewById<LinearLayout>(R.id.ll_my).setOnClickListener(ClickThrottleListener(this))

        ivHomePic = view.findViewById(R.id.iv_home_pic)
        ivMyPic = view.findViewById(R.id.iv_my_pic)
        tvHomeText = view.findViewById(R.id.tv_home_text)
        tvMyText = view.findViewById(R.id.tv_my_text)

        // 设置默认选中首页
        selectHome()

        // Posting 2 shows page 2, clears continuedReset and stores 2, so a later home tap returns
        // to page 2. Posting -1 shows nothing but sets continuedReset, so the next home tap shows
        // page 0. The home style is applied in both cases.
        observer = Observer<Int> { index ->
            if (index in 0..4) {
                showFragment(index)
            }
            continuedReset = index < 0
            lastShowHomeFragment = index
            updateTabStyle(true)
        }

        // observeForever 不绑定生命周期，在 onDestroyView 中移除
        homeViewModel.countLiveData.observeForever(observer)
        com.melrelix.radar.utils.LogUtil.e("numberResult = ${NumUtils.setScale(-1.28f, 1)}")
        com.melrelix.radar.utils.LogUtil.e("result = ${Arrays.toString(RadarSensorUtil.floatTo2Bytes(-1.28f))}")
    }

    override fun getToolbarId(): Int? {
        return null
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.ll_home -> {
                if (continuedReset) {
                    showFragment(0)
                } else {
                    showFragment(lastShowHomeFragment)
                }
                updateTabStyle(true)
            }

            R.id.ll_my -> {
                // lastShowHomeFragment is left unchanged here, so going back to the home tab
                // restores the earlier page.
                showFragment(5)
                updateTabStyle(false)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // 移除观察者
        homeViewModel.countLiveData.removeObserver(observer)
    }

    fun selectHome() {
        showFragment(0) // 默认显示首页Fragment
        updateTabStyle(true)
    }
}
