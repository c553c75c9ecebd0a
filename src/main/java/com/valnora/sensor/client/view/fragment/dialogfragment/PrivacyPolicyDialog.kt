/*
 * Shows a privacy statement dialog with a clickable phrase inside the statement text that opens
 * WebViewActivity, plus cancel and confirm buttons. onCreateView builds the spanned text and sends
 * clicks from all three views to onClick. onClick dismisses the dialog before reporting to the
 * optional listener set through setListener: onReset for cancel, onStateChanged(true) for confirm.
 * Taps on the phrase go through the ClickableSpan, while taps elsewhere on the statement reach
 * onClick; both paths end in openStatementPage.
 */
package com.valnora.sensor.client.view.fragment.dialogfragment

import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.melrelix.common.base.BaseDialogFragment
import com.melrelix.radar.utils.LogUtil
import com.valnora.sensor.client.R
import com.valnora.sensor.client.view.activity.WebViewActivity

class PrivacyPolicyDialog:BaseDialogFragment(),View.OnClickListener {
    private val tag = "PrivacyPolicyDialog"
    /**
     * Optional; when it is null, the buttons still dismiss the dialog but nothing is reported.
     */
    private var listener:DialogCallback?=null
    fun setListener(listener: DialogCallback?){
        this.listener = listener
    }
    override fun onClick(v: View?) {
        when(v?.id){
            R.id.tv_statement->{
                // A tap on the link leaves it selected and is handled by the ClickableSpan.
                val tv = v as TextView
                // With no selection the tap fell outside the linked phrase, so a tap anywhere else
                // on the statement also opens the page.
                if (tv.selectionStart == -1 && tv.selectionEnd == -1) {
                    openStatementPage()
                }
            }
            R.id.tv_cancle->{
                // The dialog is dismissed before the listener runs, for both cancel and confirm.
                dialog?.dismiss()
                listener?.onReset()
            }
            R.id.tv_ok->{
                dialog?.dismiss()
                listener?.onStateChanged(true)
            }
            else->

                    Unit
        }
    }
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view: View = inflater.inflate(R.layout.dialog_provacy_policy, container, false)
        val mTvStatement = view.findViewById<TextView>(R.id.tv_statement)
        val mTvCancle = view.findViewById<TextView>(R.id.tv_cancle)
        val mTvOk = view.findViewById<TextView>(R.id.tv_ok)
        val spannableStringBuilder = SpannableStringBuilder()
        val privacyPolicy = resources.getString(R.string.app_use_statement)
        spannableStringBuilder.append(privacyPolicy)
        val clickStr = resources.getString(R.string.privacy_policy_click)
         //设置点击事件
        val clickableSpan: ClickableSpan = object : ClickableSpan() {
            public override fun onClick(view: View) {
                openStatementPage()
            }
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                // Draws the phrase in the paint's link color and without an underline.
                ds.color = ds.linkColor
                ds.isUnderlineText = false //去下划线
            }
        }
        // The span range depends on privacy_policy_click appearing inside app_use_statement; for
        // example, a start of 10 with a 4-character phrase spans 10 up to, but not including, 14.
        val index = privacyPolicy.indexOf(clickStr)
        LogUtil.e(tag,"index=$index")
        spannableStringBuilder.setSpan(clickableSpan, index, index + clickStr.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        //设置可点击文字的颜色
        spannableStringBuilder.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.main_color)),
            index,
            index + clickStr.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // LinkMovementMethod is what lets the ClickableSpan receive taps; without it the phrase
        // would only be colored.
        mTvStatement.movementMethod = LinkMovementMethod.getInstance()
        //set textView text
        mTvStatement.text = spannableStringBuilder
        mTvStatement.setOnClickListener(this)
        mTvCancle.setOnClickListener(this)
        mTvOk.setOnClickListener(this)
        return view
    }

    //跳转声明页面
    private fun openStatementPage() {
        // Uses an explicit intent with no extras; requireContext throws if the dialog is no longer
        // attached.
        val intent=Intent()
        intent.setClass(requireContext(),WebViewActivity::class.java)
        requireContext().startActivity(intent)
    }

}
