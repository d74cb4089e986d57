package com.welveza.ml

import kotlin.reflect.KDeclarationContainer
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection

/**
 * Bound mutable reference to resultFragment on the given activity.
 */
internal class ResultFragmentProperty3(activity: VietnamActivity) : MutablePropertyReference0(
        activity
) {
    override fun get(): Any? = (receiver as VietnamActivity).resultFragment
    /**
     * The cast throws on null or on any value that is not a VietnamFragment.
     */
    override fun set(value: Any?) {
        (this.receiver as VietnamActivity).resultFragment = value as VietnamFragment
    }

    override val name: String
        get() = "resultFragment"

    override fun getOwner(): KDeclarationContainer = Reflection.getOrCreateKotlinClass(VietnamActivity::class.java)

    override fun getSignature(): String = "getResultFragment()Lcom/welveza/ml/VietnamFragment;"
}
