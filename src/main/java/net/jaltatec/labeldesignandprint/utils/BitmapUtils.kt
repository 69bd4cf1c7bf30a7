/*
 * Resizes a bitmap to exact pixel dimensions with bilinear filtering, ignoring its aspect ratio.
 */
package net.jaltatec.labeldesignandprint.utils

import android.graphics.Bitmap

object BitmapUtils {
    /** Scales the bitmap to width by height pixels. */
    fun compressPic(bitmap: Bitmap, width: Int, height: Int): Bitmap =
        Bitmap.createScaledBitmap(bitmap, width, height, true)
}
