package app.ui.callback

/**
 * 通用確認回調基類
 */
abstract class ConfirmCallback {
    /**
     * 确认时的回调
     */
    abstract fun onPositive(message: String? = null)

    /**
     * 取消时的回调
     */
    open fun onNegative() {}
}
