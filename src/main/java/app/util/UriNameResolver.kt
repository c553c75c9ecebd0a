/*
 * Finds a content Uri's display name by querying the activity's ContentResolver and reading
 * OpenableColumns.DISPLAY_NAME from the first row. It returns an empty string when the query gives
 * no cursor or no rows.
 */
package app.util

import android.database.Cursor
import android.net.Uri
import android.provider.OpenableColumns
import androidx.fragment.app.FragmentActivity

/**
 * URI文件名解析工具类
 * 用于从Uri中获取文件的真实名称
 */
object UriNameResolver {

    /**
     * 根据Uri获取文件名称
     * 从ContentResolver中获取真实文件名，获取失败时返回空字符串
     *
     * @receiver 当前活动，用于获取ContentResolver
     * @param uri 文件的Uri
     * @return 返回获取到的文件名，获取失败时为空字符串
     */
    fun FragmentActivity.getFileName(uri: Uri): String {
        var fileName = ""
        val cursor: Cursor? = contentResolver.query(uri, null, null, null, null, null)
        // use closes the cursor after the block runs. If the cursor is null, it still runs the
        // block with null, so the empty default is kept.
        cursor.use { cur ->
            if (cur != null && cur.moveToFirst()) {
                // 尝试获取显示名称列索引
                val nameIndex = cur.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                // 从游标中获取文件名
                fileName = cur.getString(nameIndex)
            }
        }
        return fileName
    }
}
