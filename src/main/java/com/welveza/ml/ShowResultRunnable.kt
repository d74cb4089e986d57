/*
 * A singleton Runnable whose run() method does nothing when called.
 */
package com.welveza.ml

object ShowResultRunnable : Runnable {
    override fun run() {
    }
}
