/*
 * Logs any crash, with the activity's class name in front, to the app log. It then forwards the
 * crash to whatever handler was the default when this object was built.
 */
package net.jaltatec.labeldesignandprint.utils

import android.app.Activity
import android.util.Log

/** Writes an uncaught exception to the app log, then hands it to the handler that was there before. */
class ucaught(private val activity: Activity) : Thread.UncaughtExceptionHandler {
    /**
     * Unwrapping an existing ucaught stops handlers from chaining when each activity installs its
     * own.
     */
    private val previous: Thread.UncaughtExceptionHandler? = Thread.getDefaultUncaughtExceptionHandler().let { if (it is ucaught) it.previous else it }

    override fun uncaughtException(thread: Thread, throwable: Throwable) {
        Globals.appLogWrite("${activity.localClassName}: ${Log.getStackTraceString(throwable)}")
        previous?.uncaughtException(thread, throwable)
    }
}
