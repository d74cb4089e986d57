package com.welveza.ml

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

/**
 * Bound reference to ResultActivity.resultFragment. get reads the receiver's property, and set
 * writes it.
 */
internal class ResultFragmentRef9(activity: ResultActivity) : MutablePropertyReference0(activity) {
    override fun get(): Any {
        return (this.receiver as ResultActivity).resultFragment
    }

    override fun set(value: Any?) {
        (this.receiver as ResultActivity).resultFragment = value as ResultFragment
    }

    override fun getName(): String {
        return "resultFragment"
    }

    /**
     * JVM getter descriptor, and set throws unless given a ResultFragment.
     */
    override fun getSignature(): String {
        return "getResultFragment()Lcom/welveza/ml/ResultFragment;"
    }

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(ResultActivity::class.java)
    }
}
