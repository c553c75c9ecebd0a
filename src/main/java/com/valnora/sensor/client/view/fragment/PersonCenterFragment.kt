/*
 * Shows the personal-center page: it sets the toolbar title and sends taps on four rows to an
 * activity launch, a dialog or a toast. initViews wraps this fragment in a ClickThrottleListener
 * for each row, so every row reaches the same onClick, which picks the action by view id.
 */
package com.valnora.sensor.client.view.fragment

import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import app.ui.callback.ClickThrottleListener
import app.util.ToastUtil
import com.melrelix.common.base.BaseFragment
import com.valnora.sensor.client.R
import com.valnora.sensor.client.view.activity.AlarmInfoActivity
import com.valnora.sensor.client.view.fragment.dialogfragment.ContractUsDialogFragment

class PersonCenterFragment : BaseFragment(R.layout.fragment_person_center), View.OnClickListener {
    /**
     * Title view in the shared home toolbar. It is set once in initViews from the person_center
     * string.
     */
    private lateinit var mTvTitle: TextView

    override fun initViews(view: View) {
        val aboutUsLayout = view.findViewById<LinearLayout>(R.id.ll_about_us)
        val contractUsLayout = view.findViewById<LinearLayout>(R.id.ll_contract_us)
        val llAlarmInfo = view.findViewById<LinearLayout>(R.id.ll_alarm_info)
        val llSuggestions = view.findViewById<LinearLayout>(R.id.ll_suggestions)
        val toolbar = view.findViewById<Toolbar>(R.id.toolbar_home)
        mTvTitle = view.findViewById(R.id.tv_home_title)
        mTvTitle.text = getString(R.string.person_center)
        aboutUsLayout.setOnClickListener(ClickThrottleListener(this))
        contractUsLayout.setOnClickListener(ClickThrottleListener(this))
        llAlarmInfo.setOnClickListener(ClickThrottleListener(this))
        llSuggestions.setOnClickListener(ClickThrottleListener(this))
    }

    /**
     * Tells BaseFragment which toolbar in this layout belongs to the page. StartupFragment returns
     * null here instead.
     */
    override fun getToolbarId(): Int {
        return R.id.toolbar_home
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.ll_about_us -> {
                val intent = Intent(requireContext(), AboutUsActivity::class.java)
                startActivity(intent)
            }

            R.id.ll_contract_us -> {
                val contractUsDialogFragment = ContractUsDialogFragment()
                // The dialog is shown on the child fragment manager, so it belongs to this
                // fragment, and the tag "contract_us" names it there.
                contractUsDialogFragment.show(childFragmentManager, "contract_us")
            }

            R.id.ll_alarm_info -> {
                val intent = Intent(requireActivity(), AlarmInfoActivity::class.java)
                startActivity(intent)
            }

            R.id.ll_suggestions -> {
                // The suggestions row only shows the unsupported message and opens no screen.
                val string = getString(R.string.unsupported)
                ToastUtil.showToast(string)
            }
        }
    }
}
