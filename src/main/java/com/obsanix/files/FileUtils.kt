/*
 * Static helpers for Android file handling, stream copying, line-based text reading, HTTP fetching
 * and downscaled bitmap decoding. Failures come back as false or null rather than as exceptions,
 * mostly through tryValue with an elvis default. Text reading funnels into the Reader overload of
 * forEachLine, which readText and fetchText build on. decodeSampledBitmap asks its stream supplier
 * for a fresh stream twice: once for the bounds and once for the pixels.
 */
package com.obsanix.files

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.obsanix.files.LoggerHolder.tryIgnore as tryValue
import java.io.BufferedReader
import java.io.File
import java.io.FileNotFoundException
import java.io.FileReader
import java.io.InputStream
import java.io.InputStreamReader
import java.io.Reader
import java.net.HttpURLConnection
import java.net.URL
import kotlin.math.min

@Suppress("unused")
object FileUtils {

    // File
    // ------------------------------------------------------------

    fun createFile(file: File): Boolean = tryValue { !file.exists() && file.createNewFile() } ?: false

    fun makeDirs(dir: File): Boolean = tryValue { dir.mkdirs() } ?: false

    /**
     * No dot, or a dot only at index 0 as in ".bashrc", gives an empty string; "Photo.JPG" gives
     * "jpg".
     */
    fun getExtension(path: String): String = path.lastIndexOf('.').takeIf { it > 0 }?.let { path.substring(it + 1)?.lowercase() } ?: ""

    /**
     * Uses the same dot rule as getExtension: "a.tar.gz" becomes "a.tar", and ".bashrc" is
     * returned unchanged.
     */
    fun removeExtension(path: String): String = path.lastIndexOf('.').takeIf { it > 0 }?.let { path.substring(0, it) } ?: path

    /**
     * "dir/sub/f.txt" gives "dir/sub"; "f.txt" and "/f.txt" both give an empty string.
     */
    fun getParentPath(path: String): String = path.lastIndexOf('/').takeIf { it >= 0 }?.let { path.substring(0, it) } ?: ""

    /**
     * A missing path or a directory returns false before any reader is opened.
     */
    @Throws(FileNotFoundException::class)
    fun forEachLine(file: File, callback: (String) -> Unit): Boolean = file.run { exists() && isFile } && forEachLine(FileReader(file), callback)

    /**
     * An error response's body is read as well, because openStream falls back to errorStream.
     * Lines are joined with '\n'.
     */
    fun fetchText(url: String): String? = openStream(url)?.let { stream -> readText(BufferedReader(InputStreamReader(stream))) }

    fun deleteRecursively(file: File): Boolean = when {
        // Children are deleted depth-first, and all() stops at the first failure, so the directory
        // and the remaining children stay. A null listing counts as empty.
        file.exists() && file.isDirectory -> {
            (file.listFiles() ?: arrayOf<File>()).all { deleteRecursively(it) } && file.delete()
        }
        file.exists() && file.isFile -> file.delete()
        else -> false
    }

    /**
     * The file is moved through a fresh unique name in the same directory before it takes the new
     * name.
     */
    fun renameFile(oldFile: File, newName: String): Boolean {
        val tempFile = tryValue { File.createTempFile("temp", "", oldFile.parentFile) }

        return if (tempFile == null) {
            oldFile.renameTo(File(oldFile.parent, newName))
        } else {
            val tempName = tempFile.name

            if (tempFile.delete()) {
                val temp = File(oldFile.parent, tempName)
                if (oldFile.renameTo(temp)) {
                    temp.renameTo(File(oldFile.parent, newName)).also {
                        // If the final rename fails, the file is moved back to its old name, but
                        // false is still returned.
                        if (!it) temp.renameTo(oldFile)
                    }
                } else false
            } else false
        }
    }

    // Stream
    // ------------------------------------------------------------
    fun copyFile(source: File, target: File): Boolean {
        if (source.isDirectory) {
            if (!target.exists()) target.mkdir()
            // Recurses into each entry. A null listing counts as success, and the result of mkdir
            // is not checked.
            return source.list()?.all { deeper -> copyFile(File(source, deeper), File(target, deeper)) } ?: true
        }
        return try {
            source.inputStream().use { input -> target.outputStream().use { output ->
                val buffer = ByteArray(8192)
                do {
                    // read returns -1 at end of stream; a zero return also ends the loop.
                    val read = input.read(buffer)
                    if (read > 0) output.write(buffer, 0, read)
                } while (read > 0)
            } }
            true
        } catch (e: Exception) {
            false
        }
    }

    fun saveStream(input: InputStream, file: File): Boolean = tryValue {
        // The caller's input stream is closed here as well as the file output.
        input.use { file.outputStream().use { output ->
            val buffer = ByteArray(8192)
            do {
                val read = input.read(buffer)
                if (read > 0) output.write(buffer, 0, read)
            } while (read > 0)
        } }
        true
    } ?: false

    fun forEachLine(reader: Reader, callback: (String) -> Unit): Boolean = tryValue {
        BufferedReader(reader).use {
            do {
                // The callback runs for each line; the null from readLine at end of input ends the
                // loop.
                val str = it.readLine()?.apply(callback)
            } while (str != null)
        }
        true
    } ?: false

    // ------------------------------------------------------------

    fun readText(reader: Reader): String? {
        val buffer = StringBuilder()
        // A newline goes only between lines, so a trailing newline is dropped. An empty reader
        // gives "", and a read failure gives null.
        return if (forEachLine(reader) { if (buffer.isNotEmpty()) buffer.append('\n');buffer.append(it) }) buffer.toString() else null
    }

    fun readFileText(file: File): String? = when {
        file.exists() && file.isFile -> tryValue { file.readText() }
        else -> null
    }

    fun openStream(url: String): InputStream? = tryValue {
        (URL(url).openConnection() as HttpURLConnection).run { if (responseCode == HttpURLConnection.HTTP_OK) inputStream else errorStream }
    }

    // Bitmap
    // ------------------------------------------------------------
    fun decodeSampledBitmap(getStream: () -> InputStream, reqWidth: Int, reqHeight: Int): Bitmap? = when {
        // A non-positive size returns null before the stream is ever requested.
        reqWidth <= 0 || reqHeight <= 0 -> null
        else -> BitmapFactory.Options().let { options ->
            options.inJustDecodeBounds = true // 画像はメモリに展開せず、サイズだけ取得

            options.inPreferredConfig = Bitmap.Config.RGB_565
            options.inDither = false
            options.inJustDecodeBounds = true
            try {
                // The bounds-only pass yields no bitmap; it fills outWidth and outHeight.
                getStream().use { BitmapFactory.decodeStream(it, null, options) }
                var width: Int? = null
                var height: Int? = null
                options.run { width = outWidth;height = outHeight }
                val (outWidth, outHeight) = width!! to height!!

                // サンプリングサイズ
                // 半分にしても両辺が指定サイズを超える間、サンプリングサイズを倍にする。
                var inSampleSize = 1
                var halfWidth = outWidth shr 1
                var halfHeight = outHeight shr 1

                // Example: 4000x3000 into 500x500 halves to 2000x1500 (size 2), then 1000x750
                // (size 4), then 500x375 stops. The decoder then gives about 1000x750.
                while (halfWidth > reqWidth && halfHeight > reqHeight) {
                    inSampleSize = inSampleSize shl 1
                    halfWidth = halfWidth shr 1
                    halfHeight = halfHeight shr 1
                }
                options.inSampleSize = inSampleSize

                options.inJustDecodeBounds = false
                // A second stream is needed because the bounds pass consumed the first.
                val temp = getStream().use { stream -> BitmapFactory.decodeStream(stream, null, options) }

                // サイズ修正
                val framing = min(reqWidth / outWidth.toFloat(), reqHeight / outHeight.toFloat())
                // The scale fits the original inside the box while keeping its aspect ratio:
                // min(500/4000, 500/3000) = 0.125 gives 500x375. Smaller images are scaled up.
                val targetWidth = (outWidth * framing).toInt()
                val targetHeight = (outHeight * framing).toInt()

                if (temp == null || (outWidth == targetWidth && outHeight == targetHeight)) temp else Bitmap.createScaledBitmap(temp, targetWidth, targetHeight, true).also {
                    // The sampled intermediate is recycled only when createScaledBitmap returned a
                    // new object.
                    if (it != temp) temp.recycle()
                }
            } catch (e: Exception) {
                // Any exception, including one from the stream supplier, gives null.
                null
            }
        }
    }

}
