package com.welveza.ml

// Callback that intentionally does nothing.
internal object ResultActivityUpdateLiveJackpotStoredResult3 : Runnable {
    /**
     * A singleton object, so every use shares this one instance.
     */
    override fun run() {}
}
