/*
 * Wraps another click listener and forwards a click only when at least one second of wall-clock
 * time has passed since the last forwarded click.
 */
package app.ui.callback

import android.view.View

/**
 * 自定义 OnClickListener，防止重复点击多次触发逻辑
 * 间隔时间内只响应一次点击
 *
 * @param delegate 真正的点击事件处理器
 */
class ClickThrottleListener(private val delegate: View.OnClickListener) : View.OnClickListener {
    private var lastClickTime = 0L
    private val intervalMillis = 1000L // 点击间隔 1 秒

    override fun onClick(v: View) {
        val currentTime = System.currentTimeMillis()
        // If a click was forwarded at 5000, a click at 5600 is dropped and a click at 6000 passes.
        // Since lastClickTime starts at 0, the first click passes.
        if (currentTime - lastClickTime >= intervalMillis) {
            delegate.onClick(v)
            // The time is read after the delegate returns, so a slow handler pushes the next
            // allowed click later.
            lastClickTime = System.currentTimeMillis()
        }
    }
}
