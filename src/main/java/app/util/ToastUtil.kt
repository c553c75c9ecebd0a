package app.util

import android.app.Application
import android.os.Handler
import android.widget.Toast
import androidx.annotation.StringRes

/**
 * Call only after app is set, or the lateinit access throws. Handler() binds to the Looper of the
 * thread that first touches this object.
 */
object ToastUtil {
    /**
     * 应用上下文，使用前需初始化
     */
    lateinit var app: Application

    /**
     * Toast 对象，防止重复创建
     */
    private var toast: Toast? = null

    /**
     * 用于延迟显示 Toast
     */
    private val handler = Handler()


    /**
     * 根据字串资源 ID 显示 Toast
     *
     * @param id Toast 内容的 Resource ID
     */
    fun showToastRes(@StringRes id: Int) {
        val string = app.getString(id)
        if (toast == null) toast =
            Toast.makeText(app, string, Toast.LENGTH_SHORT)
        else toast!!.setText(string)
        // One Toast is reused. Cancelling it and showing it again 200 ms later replaces any
        // visible text instead of queueing another toast.
        toast!!.cancel()
        handler.postDelayed({ showToastResAfterDelay() }, 200)
    }

    /**
     * 根据字串显示 Toast
     *
     * @param s Toast 内容
     */
    fun showToast(s: String) {
        if (toast == null) toast = Toast.makeText(app, s, Toast.LENGTH_SHORT)
        else toast!!.setText(s)
        toast!!.cancel()
        handler.postDelayed({ showToastAfterDelay() }, 200)
    }

    /**
     * 延迟后显示 Toast
     */
    private fun showToastAfterDelay() {
        toast!!.show()
    }

    /**
     * 延迟后显示 Toast
     */
    private fun showToastResAfterDelay() {
        toast!!.show()
    }
}
