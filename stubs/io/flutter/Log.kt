// Stand-in for Flutter's log (the Flutter engine is not served): it writes to Android's log.
package io.flutter

object Log {
    @JvmStatic
    fun e(tag: String, message: String, throwable: Throwable) {
        android.util.Log.e(tag, message, throwable)
    }
}
