package com.valnora.sensor.client.util

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import java.io.File

/**
 * Turns a document picked with ACTION_OPEN_DOCUMENT into a path that java.io and ZipFile can read.
 */
object FileUtil {

    /**
     * A file Uri gives its own path; any other Uri is copied to the cache directory under its last
     * path segment and the copy's path is returned. When the document cannot be read, the returned
     * path names no file, so the zip check that follows fails.
     */
    fun getFileAbsolutePath(context: Context, uri: Uri): String {
        if (ContentResolver.SCHEME_FILE == uri.scheme) return uri.path ?: ""
        val name = uri.lastPathSegment?.substringAfterLast('/')?.takeIf { it.isNotEmpty() } ?: "document"
        val file = File(context.cacheDir, name)
        file.delete()
        try {
            context.contentResolver.openInputStream(uri)?.use { input ->
                file.outputStream().use { input.copyTo(it) }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            file.delete()
        }
        return file.absolutePath
    }
}
