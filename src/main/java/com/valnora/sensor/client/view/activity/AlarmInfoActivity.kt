/*
 * Screen listing stored alarm records in a RecyclerView with row dividers and slowed add and
 * remove animations. It shows an empty-state label when the alarm table has no rows.
 * Pull-to-refresh posts a delayed task through a lifecycle handler, and that task hides the
 * spinner after 300 ms.
 */
package com.valnora.sensor.client.view.activity

import android.os.Handler
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.melrelix.common.model.LifecycleHandler
import com.valnora.sensor.client.R
import com.valnora.sensor.client.app.BaseSensorActivity
import com.valnora.sensor.client.app.SensorApp
import com.valnora.sensor.client.view.adapter.AlarmInfoAdapter
import com.valnora.sensor.client.util.RecycleViewDivider

class AlarmInfoActivity : BaseSensorActivity(), SwipeRefreshLayout.OnRefreshListener {

  private lateinit var swipeRefreshLayout: SwipeRefreshLayout
  private lateinit var recyclerView: RecyclerView
  private val handler: Handler = LifecycleHandler(this)

  override fun getLayoutResId(): Int {
    return R.layout.activity_alarm_info
  }

  override fun onViewsReady() {
    swipeRefreshLayout = findViewById(R.id.srl_alarm_info)
    recyclerView = findViewById(R.id.rv_alarm_info_list)
    val emptyTV = findViewById<TextView>(R.id.tv_alarm_info_empty)
    setupToolbar(findViewById(R.id.toolbar))
    findViewById<TextView>(R.id.tv_title).setText(R.string.alarm_information)
    swipeRefreshLayout.setOnRefreshListener(this)
    initRecyclerView()
    // Visibility is set once at setup from the DAO row count: zero rows shows the label, and any
    // other count hides it.
    emptyTV.visibility = if (SensorApp.instance.daoSession.alarmInfoDao.count() == 0L) View.VISIBLE else View.GONE
  }

  private fun initRecyclerView() {
    recyclerView.layoutManager = LinearLayoutManager(this)
    recyclerView.adapter = AlarmInfoAdapter()
    recyclerView.addItemDecoration(
      RecycleViewDivider(
        this, LinearLayoutManager.VERTICAL, 2,
        ContextCompat.getColor(this, R.color.line_color)
      )
    )
    // Add and remove animations each last 1000 ms instead of the animator's defaults.
    recyclerView.itemAnimator = DefaultItemAnimator().apply {
      addDuration = 1000
      removeDuration = 1000
    }
  }

  private fun AlarmInfoActivity.stopRefreshing() {
    swipeRefreshLayout.isRefreshing = false
  }

  override fun onRefresh() {
    // The spinner stays up for 300 ms and is then cleared; the refresh does nothing else.
    handler.postDelayed({
      stopRefreshing()
    }, 300)
  }

}
