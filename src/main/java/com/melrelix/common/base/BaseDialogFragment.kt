/*
 * DialogFragment base that shows a title-less dialog. On start it applies cancelability, a
 * transparent window background and a width of three quarters of the screen, with height wrapping
 * the content. Setting adjustWindow to false skips all of this, cancelability included.
 */
package com.melrelix.common.base

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.melrelix.common.R

open class BaseDialogFragment : DialogFragment() {

    var isDialogCancelable: Boolean = true
    val widthRatio = 0.75

    /**
     * 是否需要将窗口背景设置透明，默认为true
     */
    val isTransparentBackground = true

    /**
     * 是否需要调整窗口大小，默认为true
     */
    var adjustWindow = true

    /**
     * Dismisses only while the dialog is showing, so calls on a hidden or absent dialog do
     * nothing.
     */
    override fun dismiss() {
        if (dialog?.isShowing == true) {
            super.dismiss()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.Theme_MaterialComponents_Dialog_MinWidth)
    }

    override fun onStart() {
        super.onStart()
        // Checked on every start, so changing adjustWindow takes effect the next time the dialog
        // starts.
        if (!adjustWindow) return
        dialog?.run {
            setCancelable(isDialogCancelable)
            setCanceledOnTouchOutside(isDialogCancelable)
            window?.also { window ->
                if (isTransparentBackground){
                    window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                }
                val dm = DisplayMetrics().also {
                    requireActivity().windowManager.defaultDisplay.getMetrics(it)
                }
                // For example, a display 1080 pixels wide gives a dialog width of 810.
                val width = (dm.widthPixels * widthRatio).toInt()
                window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
            }
        }
    }

}
