/*
 * Holds a two-pass image decoder and a duration formatter. byteToBitmap reads the bounds first,
 * then picks a sample size and decodes the pixels; ms2HMS delegates to getDurationText.
 */
package com.cyvitra.minitiktok.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory

object MyUtils {

    /** Decodes image bytes at the given sample size, sampled down further until within maxW x maxH. */
    @JvmStatic
    fun byteToBitmap(bytes: ByteArray, inSampleSize: Int, maxW: Int, maxH: Int): Bitmap? {
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size, options)
        var sample = Math.max(1, inSampleSize)
        // The sample doubles until both sides fit within twice the max. A 4000x3000 image with
        // sample 1 and max 500x500 goes 1, 2, 4 and decodes at about 1000x750. A zero max skips
        // the loop.
        while (maxW > 0 && maxH > 0 && (options.outWidth / sample > maxW * 2 || options.outHeight / sample > maxH * 2)) {
            sample *= 2
        }
        options.inJustDecodeBounds = false
        options.inSampleSize = sample
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.size, options)
    }

    /** 95000 ms -> "01:35", 3725000 ms -> "01:02:05". */
    @JvmStatic
    fun ms2HMS(ms: Int): String = getDurationText(ms)

    @JvmStatic
    fun getDurationText(ms: Int): String {
        // Integer division drops the leftover milliseconds, so 59999 ms becomes 59 s and prints
        // 00:59.
        val seconds = ms / 1000
        val h = seconds / 3600
        val m = seconds % 3600 / 60
        val s = seconds % 60
        // The hours are not capped: %02d only pads, so 100 hours prints 100:00:00.
        return if (h > 0) String.format("%02d:%02d:%02d", h, m, s) else String.format("%02d:%02d", m, s)
    }
}
