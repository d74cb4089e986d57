package com.welveza.ml.classes

/**
 * Callback interface whose one method takes no arguments.
 */
interface On6DDoneListener {
    fun on6DDoneReceived()
}
