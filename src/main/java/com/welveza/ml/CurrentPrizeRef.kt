package com.welveza.ml

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

/**
 * Bound reference to ResultActivity.currentPrize. Setting null or any non-String value throws
 * instead of being stored.
 */
internal class CurrentPrizeRef(activity: ResultActivity) : MutablePropertyReference0(activity) {
    override fun get(): Any {
        return (this.receiver as ResultActivity).currentPrize
    }

    override fun set(value: Any?) {
        (this.receiver as ResultActivity).currentPrize = value as String
    }

    override fun getName(): String {
        return "currentPrize"
    }

    override fun getSignature(): String {
        return "getCurrentPrize()Ljava/lang/String;"
    }

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(ResultActivity::class.java)
    }
}
