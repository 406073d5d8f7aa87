/*
 * Sends the verbose trace to logcat under the tag it is given.
 */
package io.tormera.sdk

import android.util.Log

class LogcatLogger(private val tag: String) : Logger {

    override fun v() {
        // Frame 1 is the method that called v(), so the log names that caller and its line.
        val caller = Throwable().stackTrace[1]
        Log.v(tag, "${caller.methodName}:${caller.lineNumber}")
    }

    override fun v(message: () -> String) {
        Log.v(tag, message())
    }
}
