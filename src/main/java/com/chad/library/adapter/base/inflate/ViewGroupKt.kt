@file:JvmName("a")

package com.chad.library.adapter.base.inflate

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes

/**
 * Inflate a new view hierarchy from the specified xml resource.
 */
fun ViewGroup.a(@LayoutRes layoutResId: Int): View {
    // Passing this parent without attaching supplies its layout params, but the caller must add
    // the returned view.
    return LayoutInflater.from(context).inflate(layoutResId, this, false)
}
