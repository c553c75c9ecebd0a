/*
 * Shows the outcome of a failed connection attempt and offers a retry. The "success" string in the
 * fragment arguments selects the screen: "failure" shows the failure panel and title, "exception"
 * shows the exception panel and alarm title. Both retry buttons go through the same companion
 * helper, which calls navigateUp2 on the fragment.
 */
package com.valnora.sensor.client.view.fragment

import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.valnora.sensor.client.R
import com.valnora.sensor.client.base.BaseFragment
import com.valnora.sensor.client.listener.ClickGuardListener

class ConnStateFragment : BaseFragment() {
    /**
     * Holds the "success" argument; null when there are no arguments or the key is missing.
     */
    private var successState: String? = null

    override fun initViews(view: View) {
        initToolbar(view.findViewById<Toolbar>(R.id.toolbar))
        val llFailure = view.findViewById<LinearLayout>(R.id.ll_conn_state_failure)
        val llException = view.findViewById<LinearLayout>(R.id.ll_conn_state_exception)
        val btnFailure = view.findViewById<Button>(R.id.btn_conn_state_reconnect_fail)
        val btnException = view.findViewById<Button>(R.id.btn_conn_state_reconnect)
        val tvTitle = view.findViewById<TextView>(R.id.tv_title)
        val bundle = arguments
        // With no arguments, or a "success" value other than "failure" or "exception", neither
        // branch runs, so the title and panel visibility stay as the layout defines them.
        if (bundle != null){
            bundle.getString("address")
            successState = bundle.getString("success")
            if (successState == "failure"){
                tvTitle.setText(R.string.conn_failure)
                llFailure.visibility = View.VISIBLE
                llException.visibility = View.GONE
            }else if (successState == "exception"){
                tvTitle.setText(R.string.conn_alarm)
                llFailure.visibility = View.GONE
                llException.visibility = View.VISIBLE
            }
        }
        // Both buttons call the same helper, so a retry behaves the same from either panel.
        btnException.setOnClickListener(ClickGuardListener(View.OnClickListener { retryConnect(this@ConnStateFragment) }))
        btnFailure.setOnClickListener(ClickGuardListener(View.OnClickListener { retryConnect(this@ConnStateFragment) }))
    }


    override fun getLayoutId(): Int = R.layout.fragment_conn_state

    companion object {

        /**
         * Takes the fragment explicitly because a companion object has no instance of its own.
         */
        private fun retryConnect(fragment: ConnStateFragment) {
            fragment.navigateUp2()
        }
    }
}
