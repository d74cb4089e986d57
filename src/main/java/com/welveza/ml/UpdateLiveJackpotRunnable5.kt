/*
 * A singleton Runnable whose run() method does nothing when called.
 */
package com.welveza.ml

object UpdateLiveJackpotRunnable5 : Runnable {
    override fun run() {
    }
}
