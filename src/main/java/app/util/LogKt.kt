/*
 * Sends log messages, tagged with the activity's simple class name, to log, which emits nothing.
 */
package app.util

import com.melrelix.common.base.BaseActivity

fun BaseActivity.logForActivity(msg: String) {
    val tag = javaClass.simpleName
    log(tag, msg)
}


fun log(tag: String, msg: String) {
    // 不做任何输出
}
