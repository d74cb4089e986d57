package com.welveza.ml.classes

/**
 * Callback receiving one boolean status.
 */
interface UpdateButtonListener {
    fun onUpdate(status: Boolean)
}
