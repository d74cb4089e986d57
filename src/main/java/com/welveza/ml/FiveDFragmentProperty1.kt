package com.welveza.ml

import kotlin.reflect.KDeclarationContainer
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection

/**
 * Bound mutable reference to fiveDFragment on the given activity.
 */
internal class FiveDFragmentProperty1(activity: VietnamActivity) : MutablePropertyReference0(
        activity
) {
    override fun get(): Any? = (receiver as VietnamActivity).fiveDFragment
    /**
     * The cast throws on null or on any value that is not a VietnamFiveDFragment.
     */
    override fun set(value: Any?) {
        (this.receiver as VietnamActivity).fiveDFragment = value as VietnamFiveDFragment
    }

    override val name: String
        get() = "fiveDFragment"

    override fun getOwner(): KDeclarationContainer = Reflection.getOrCreateKotlinClass(VietnamActivity::class.java)

    override fun getSignature(): String = "getFiveDFragment()Lcom/welveza/ml/VietnamFiveDFragment;"
}
