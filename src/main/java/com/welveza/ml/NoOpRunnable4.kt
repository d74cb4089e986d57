/*
 * Runnable whose run method does nothing, for places requiring a callback.
 */
package com.welveza.ml

internal object NoOpRunnable4 : Runnable {
    override fun run() {}
}
