/*
 * Resolves a color resource ID to its color int inside an Activity by passing the Activity as the
 * context to ContextCompat.getColor.
 */
package app.ext

import android.app.Activity
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

/**
 * ============================================================
 * Activity 内的颜色扩展函数
 * ============================================================
 *
 */

/**
 * 根据颜色资源ID获取Activity中的颜色
 * @param resId 颜色资源ID
 * @return 对应的颜色值（ColorInt）
 */
@ColorInt
fun Activity.getActivityColor(@ColorRes resId: Int): Int {
    return ContextCompat.getColor(this, resId)
}
