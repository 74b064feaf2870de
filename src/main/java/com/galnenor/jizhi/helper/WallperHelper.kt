/*
 * Saves a Bitmap as an image file in the internal cache directory and builds unique image file
 * paths. saveBitmapInternal compresses into memory, then hands the bytes to IOUtil.in2File with a
 * path from generateImgFile, whose name part comes from uid.
 */
package com.galnenor.jizhi.helper

import android.graphics.Bitmap
import android.text.TextUtils
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File

object WallperHelper {

    /**
     * 将bitmap存储到内部空间
     */
    fun saveBitmapInternal(bmp: Bitmap, type: String = "jpeg", qualityRatio: Float = 0.8f): File {
        // Always passes temp=true, so the result lands in the cache directory with a "tmp_"
        // prefix.
        val result = generateImgFile(type, true)
        ByteArrayOutputStream().use {
            // Quality is qualityRatio scaled to 0–100 and truncated, e.g. 0.8f gives 80; an
            // unrecognised type is still encoded as JPEG.
            when (type) {
                "png" -> bmp.compress(Bitmap.CompressFormat.PNG, (100 * qualityRatio).toInt(), it)
                "jpeg" -> bmp.compress(Bitmap.CompressFormat.JPEG, (100 * qualityRatio).toInt(), it)
                "webp" -> bmp.compress(Bitmap.CompressFormat.WEBP, (100 * qualityRatio).toInt(), it)
                else -> bmp.compress(
                    Bitmap.CompressFormat.JPEG,
                    (100 * qualityRatio).toInt(),
                    it
                )
            }
            IOUtil.in2File(ByteArrayInputStream(it.toByteArray()), result)
        }
        return result
    }

    /**
     * 生成图片文件路径
     */
    fun generateImgFile(ext: String, temp: Boolean): File {
        val storageDir = if (temp) StoreUtil.getInternalCacheDir() else StoreUtil.getPictureStorageDir()
        // An empty ext becomes "png", e.g. temp=true with "jpeg" gives
        // <cacheDir>/tmp_bugu_<nanos>_pic.jpeg.
        return File(
                (storageDir.path + File.separator
                        + if (temp) "tmp_" else "") + "bugu_" + uid() + "_pic." + (if (TextUtils.isEmpty(
                                ext
                        )
                ) "png" else ext)
        )
    }

    private var lastNanoTime: Long = 0
    private val LOCK = Any()

    private fun uid(): String {
        synchronized(LOCK) {
            var currentNanoTime = System.nanoTime()
            // Under LOCK, a reading equal to the previous one is bumped by one, so two consecutive
            // calls never return the same string.
            if (currentNanoTime == lastNanoTime) {
                currentNanoTime++
            }
            lastNanoTime = currentNanoTime
            return currentNanoTime.toString()
        }
    }
}
