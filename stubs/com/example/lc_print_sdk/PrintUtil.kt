// Stand-in for the built-in PPT8523 printer's SDK (com.example.lc_print_sdk), which no registry serves
// and whose device is not here. It prints nothing: it keeps the settings and the bitmaps it is given,
// and start() moves the queued bitmaps to `printed`, so that a run can see what would have been printed.
package com.example.lc_print_sdk

import android.graphics.Bitmap

object PrintUtil {
    @JvmField var feedPaperSpace = 0
    @JvmField var unwindPaperLen = 0
    private val queued = mutableListOf<Bitmap>()
    val printed = mutableListOf<Bitmap>()

    @JvmStatic fun setFeedPaperSpace(space: Int) { feedPaperSpace = space }

    @JvmStatic fun setUnwindPaperLen(length: Int) { unwindPaperLen = length }

    @JvmStatic fun printBitmap(bitmap: Bitmap) { queued += bitmap }

    @JvmStatic fun start() { printed += queued; queued.clear() }
}
