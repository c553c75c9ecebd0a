package app.ext

import android.graphics.drawable.Drawable
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

/**
 * ============================================================
 * ViewHolder 内的资源操作扩展函数
 * ============================================================
 *
 * 为 RecyclerView 的 ViewHolder 提供便捷访问方法：
 * - 获取 Drawable 资源
 * - 获取 String 资源
 *
 */

/**
 * 根据资源 ID 获取 Drawable
 */
fun RecyclerView.ViewHolder.getDrawable(@DrawableRes resId: Int): Drawable? {
    // Resolves through itemView's context, so that view's theme applies. Returns null when the
    // resource can't be loaded as a drawable.
    return ContextCompat.getDrawable(itemView.context, resId)
}

/**
 * 根据资源 ID 获取字符串
 */
fun RecyclerView.ViewHolder.getString2(@StringRes resId: Int): String {
    // Uses itemView's context, so that context's locale and configuration apply.
    return itemView.context.getString(resId)
}
