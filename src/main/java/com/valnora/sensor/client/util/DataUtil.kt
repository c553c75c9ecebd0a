/*
 * Exports sensor history lists as comma-separated text files into the shared Downloads area and
 * returns a WriteDataResult with a success flag and a path. Callers supply a title line and a
 * per-row formatter. dispatchExport picks the route: on Android 10 and below it writes to a File
 * in the public Downloads directory; on newer versions it inserts a MediaStore Downloads entry and
 * writes through its stream. writeDataToFile does the actual writing for both routes. Date
 * formatting helpers and helpers that split seconds into hours, minutes and seconds sit alongside.
 */
package com.valnora.sensor.client.util

import android.content.ContentValues
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.Log

import androidx.annotation.WorkerThread

import com.valnora.sensor.ble.bean.HtHistoryData
import com.valnora.sensor.ble.bean.SensorHistoryData
import com.valnora.sensor.client.app.AppInfo
import com.valnora.sensor.client.app.SensorApp
import com.valnora.sensor.client.model2.WriteDataResult

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.io.OutputStreamWriter
import java.text.SimpleDateFormat

object DataUtil {

    val sDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")

    /**
     * 温湿度导出
     */
    @WorkerThread
    fun exportTempHistoryListToFile(
        fileName: String,
        exportData: ArrayList<HtHistoryData>,
        deviceType: String?
    ): WriteDataResult {
        // Rows are numbered from one, so index 0 becomes row "1", followed by temperature,
        // humidity and the time from formatDate2.
        val otherLine: (index: Int, itemHistory: HtHistoryData) -> String =
            { index: Int, itemHistory: HtHistoryData ->
                "${index + 1} ," +
                        "${itemHistory.temperature}, " +
                        "${itemHistory.humidity}, " +
                        "${formatDate2(itemHistory.time)}\n"
            }
        // deviceType serves as the subdirectory on the legacy route and selects the MediaStore
        // relative path on newer versions.
        return dispatchExport(
            fileName,
            deviceType,
            exportData,
            "Num,Temperature, Humidity,Time\n",
            otherLine
        )
    }

    private fun <T : SensorHistoryData> writeDataToFile(
        os: OutputStreamWriter,
        list: ArrayList<T>,
        titleInfo: String,
        otherLine: (index: Int, itemHistory: T) -> String
    ) {

        try {
            os.write(titleInfo)
            // The formatter gets the zero-based position, and numbering is left to it.
            for (h in 0 until list.size) {
                val temp = list[h]
                os.write(otherLine(h, temp))
            }
            os.flush()
        } finally {
            // Closing in finally releases the writer and its underlying stream even when a write
            // throws. The exception still propagates to the caller.
            os.close()
        }
    }

    @WorkerThread
    fun <T : SensorHistoryData> exportHistoryDataToFile(
        fileName: String,
        subDirectory: String?,
        exportData: ArrayList<T>,
        firstLine: String,
        otherLine: (index: Int, itemHistory: T) -> String
    ): WriteDataResult {
        // 获取外部存储的公共下载目录
        val externalStorageDir = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_DOWNLOADS
        )!!

        // Ensure the directory exists
        if (!externalStorageDir.exists()) {
            // The result of mkdirs is not checked; if the folder cannot be created,
            // FileOutputStream throws FileNotFoundException, which is caught below and reported as
            // failure.
            externalStorageDir.mkdirs()
        }
        // A null subDirectory writes straight into Downloads; "S3" would give
        // Downloads/S3/fileName.
        val externalDir =
            if (subDirectory == null) externalStorageDir else File(externalStorageDir, subDirectory)
        // Ensure the directory exists
        if (!externalDir.exists()) {
            externalDir.mkdirs()
        }

        // 创建一个文件对象，指定文件路径和名称
        val excelFile = File(externalDir, fileName)


        try {
            // 创建一个输出流
            val fos = FileOutputStream(excelFile)
            writeDataToFile(OutputStreamWriter(fos), exportData, firstLine, otherLine)
            Log.i("exportHistoryDataToFile", "成功，path=${excelFile.absolutePath}")
            return WriteDataResult(true, excelFile.absolutePath)
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            Log.i("exportHistoryDataToFile", "失败")
            return WriteDataResult(false, "")
        } catch (e: IOException) {
            e.printStackTrace()
            Log.i("exportHistoryDataToFile", "失败")
            return WriteDataResult(false, "")
        }
    }

    private fun <T : SensorHistoryData> dispatchExport(
        fileName: String,
        deviceType: String?,
        exportData: ArrayList<T>,
        titleLine: String,
        otherLine: (index: Int, itemHistory: T) -> String
    ): WriteDataResult {
       // API 29 (Q) and below use direct File access; above that the file goes through MediaStore.
       return if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            exportHistoryDataToFile(fileName, deviceType, exportData, titleLine, otherLine)
        } else {//Android 11
            // "S3" and "MST01" each get their own folder under the app-named ht_history folder;
            // any other value, including null, goes to ht_history itself.
            val relativePath = when (deviceType) {
                "S3" -> "${Environment.DIRECTORY_DOWNLOADS}/${AppInfo.appName}/ht_history/S3"
                "MST01" -> "${Environment.DIRECTORY_DOWNLOADS}/${AppInfo.appName}/ht_history/MST01"
                else -> "${Environment.DIRECTORY_DOWNLOADS}/${AppInfo.appName}/ht_history"
            }
            val values = ContentValues()
            values.put(MediaStore.Downloads.DISPLAY_NAME, fileName)
            values.put(MediaStore.Downloads.RELATIVE_PATH, relativePath)
            val resolver = SensorApp.instance.contentResolver
            val url = resolver.insert(
                MediaStore.Downloads.EXTERNAL_CONTENT_URI,
                values
            )
            // If insert or openOutputStream returns null, nothing is written and failure is reported.
            url?.let {
                val os: OutputStream? = SensorApp.instance.contentResolver.openOutputStream(url)
                os?.let {
                    writeDataToFile(
                        OutputStreamWriter(os),
                        exportData,
                        titleLine,
                        otherLine
                    )
                } ?: return WriteDataResult(false, "")
            } ?: return WriteDataResult(false, "")
            // MediaStore can store the file under a different name, so the actual DISPLAY_NAME is
            // read back. It falls back to the requested name if the query returns null or no row.
            val storedName = url?.let { u ->
                resolver.query(u, arrayOf(MediaStore.Downloads.DISPLAY_NAME), null, null, null)
            }?.use { c ->
                if (c.moveToFirst()) c.getString(0) else null
            } ?: fileName
            val externalFilesDir =
                SensorApp.instance.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
            // The app files dir has the form <root>/Android/data/<package>/files/Pictures, so four
            // parents reach <root>/Android and its parent is the storage root. For example,
            // /storage/emulated/0/Android/data/pkg/files/Pictures gives /storage/emulated/0, and
            // the path becomes /storage/emulated/0/Download/<appName>/ht_history/S3/<name>.
            val storeDirectory = externalFilesDir!!.parentFile!!.parentFile!!.parentFile!!.parentFile!!
            val externalStoreDirectory = storeDirectory.parent!!
            val finalPath = "$externalStoreDirectory/${relativePath}/${storedName}"
            WriteDataResult(true, finalPath)
        }
    }

    // 格式化时间
    fun formatDate(time: Long, dateFormat: SimpleDateFormat = SimpleDateFormat("yyyyMMdd-HHmmss")): String {
        // Both formatters take epoch milliseconds and create a new SimpleDateFormat per call
        // unless one is passed in.
        return dateFormat.format(time)
    }

    fun formatDate2(time: Long, dateFormat: SimpleDateFormat = SimpleDateFormat("yyyy/MM/dd-HH:mm:ss")): String {
        return dateFormat.format(time)
    }

    /**
     * @param seconds 传入秒 <br></br>
     * @return 返回小时
     */
    fun getHour(seconds: Int): Int {
        // Whole hours only: 3725 seconds gives 3600/3600 = 1, and anything below 3600 gives 0.
        if (seconds < 60 * 60) {
            return 0
        }
        val hour = seconds / (60 * 60)
        return hour
    }

    /**
     * @param seconds 传入秒
     * @return 返回分钟
     */
    fun getMinute(seconds: Int): Int {
        if (seconds < 60) {
            return 0
        }
        // Hours are subtracted before dividing: for 3725, 3725 - 3600 = 125, and 125 / 60 gives 2.
        val temp = seconds - getHour(seconds) * 60 * 60
        val minute = temp / 60 % 60
        return minute
    }

    /**
     * @param seconds 传入秒
     * @return 返回秒
     */
    fun getSecond(seconds: Int): Int {
        // For 3725, 125 - 2*60 leaves 5. Below 60, both helpers return 0, so the input passes
        // through unchanged.
        val temp = seconds - getHour(seconds) * 60 * 60
        val second = temp - getMinute(seconds) * 60
        return second % 60
    }

}
