package com.welveza.ml.classes

/**
 * Callback interface whose one method takes no arguments.
 */
interface On5DDoneListener {
    fun on5DDoneReceived()
}
