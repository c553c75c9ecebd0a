/*
 * Builds a fade-in for a view: one linear ObjectAnimator takes alpha from the constructor's start
 * value (0 by default) to 1 over 300 ms.
 */
package com.chad.library.adapter.base.m

import android.animation.Animator
import android.animation.ObjectAnimator
import android.view.View
import android.view.animation.LinearInterpolator

class a @JvmOverloads constructor(private val a: Float = 0f) : b_2 {

    override fun a(view: View): Array<Animator> {
        val animator = ObjectAnimator.ofFloat(view, "alpha", a, 1f)
        animator.duration = 300
        animator.interpolator = LinearInterpolator()
        return arrayOf(animator)
    }
}
