package com.welveza.ml

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

/**
 * Mutable reference to fiveDFragment bound to one activity instance; get and set go straight to
 * that activity's property.
 */
internal class FiveDFragmentRef2(activity: VietnamActivity) : MutablePropertyReference0(activity) {
    override fun get(): Any? {
        return (receiver as VietnamActivity).fiveDFragment
    }

    /**
     * Any value that is not a VietnamFiveDFragment, null included, fails the cast and throws.
     */
    override fun set(value: Any?) {
        (receiver as VietnamActivity).fiveDFragment = value as VietnamFiveDFragment
    }

    override val name: String
        get() = "fiveDFragment"

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(VietnamActivity::class.java)
    }

    override fun getSignature(): String {
        // JVM getter signature naming the property and its type; it must follow any rename or type
        // change.
        return "getFiveDFragment()Lcom/welveza/ml/VietnamFiveDFragment;"
    }
}
