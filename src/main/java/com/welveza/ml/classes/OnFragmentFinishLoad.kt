package com.welveza.ml.classes

/**
 * Callback receiving a tag string and a boolean state.
 */
interface OnFragmentFinishLoad {
    fun onFinish(tag:String, state:Boolean)
}
