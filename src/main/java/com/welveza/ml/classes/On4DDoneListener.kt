package com.welveza.ml.classes

/**
 * Callback carrying a string list, result, prize and progress.
 */
interface On4DDoneListener {
    fun on4DDoneReceived(abc: List<String>, result: String, prize: String, progress:Int)
}
