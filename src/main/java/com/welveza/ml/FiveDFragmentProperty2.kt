package com.welveza.ml

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

/**
 * Bound reference: get and set act on the activity passed in.
 */
internal class FiveDFragmentProperty2(activity: ResultActivity) :
    MutablePropertyReference0(activity) {
    override fun get(): Any? = (this.receiver as ResultActivity).fiveDFragment

    /**
     * Non-null cast, so null or another type throws instead of being stored.
     */
    override fun set(value: Any?) {
        (this.receiver as ResultActivity).fiveDFragment = (value as FiveDFragment)
    }

    override fun getName(): String = "fiveDFragment"

    override fun getOwner(): KDeclarationContainer = Reflection.getOrCreateKotlinClass(ResultActivity::class.java)

    override fun getSignature(): String = "getFiveDFragment()Lcom/welveza/ml/FiveDFragment;"
}
