package com.welveza.ml

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

/**
 * Bound reference to ResultActivity.fiveDFragment. get reads the receiver's property, and set
 * writes it.
 */
internal class FiveDFragmentRef8(activity: ResultActivity) : MutablePropertyReference0(activity) {
    override fun get(): Any {
        return (this.receiver as ResultActivity).fiveDFragment
    }

    override fun set(value: Any?) {
        (this.receiver as ResultActivity).fiveDFragment = value as FiveDFragment
    }

    override fun getName(): String {
        return "fiveDFragment"
    }

    /**
     * JVM getter descriptor, and set throws unless given a FiveDFragment.
     */
    override fun getSignature(): String {
        return "getFiveDFragment()Lcom/welveza/ml/FiveDFragment;"
    }

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(ResultActivity::class.java)
    }
}
