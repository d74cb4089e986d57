package com.welveza.ml

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

/**
 * Bound reference: get and set act on the activity passed in.
 */
internal class ResultFragmentProperty5(activity: ResultActivity) :
    MutablePropertyReference0(activity) {
    override fun get(): Any? = (this.receiver as ResultActivity).resultFragment

    /**
     * Non-null cast, so null or another type throws instead of being stored.
     */
    override fun set(value: Any?) {
        (this.receiver as ResultActivity).resultFragment = (value as ResultFragment)
    }

    override fun getName(): String = "resultFragment"

    override fun getOwner(): KDeclarationContainer = Reflection.getOrCreateKotlinClass(ResultActivity::class.java)

    override fun getSignature(): String = "getResultFragment()Lcom/welveza/ml/ResultFragment;"
}
