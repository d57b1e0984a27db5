/*
 * Thin wrappers that pass a tag and an info, warning or error message to android.util.Log.
 */
package com.welberen.callsdk.utils

import android.util.Log

/** 日志工具，输出到 [Log]。 */
object Loger {
    fun iTag(tag: String, message: String) {
        Log.i(tag, message)
    }

    fun wTag(tag: String, message: String) {
        Log.w(tag, message)
    }

    fun eTag(tag: String, message: String) {
        Log.e(tag, message)
    }
}
