/*
 * A singleton Runnable whose run method does nothing when invoked.
 */
package com.welveza.ml

internal object EmptySocketRunnable2 : Runnable {
    override fun run() {

    }
}
