package com.welveza.ml

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

/**
 * Mutable reference to resultFragment on one activity; get and set go straight to that activity's
 * property.
 */
internal class ResultFragmentRef5(activity: VietnamActivity) : MutablePropertyReference0(activity) {
    override fun get(): Any? {
        return (receiver as VietnamActivity).resultFragment
    }

    /**
     * Any value that is not a VietnamFragment, null included, fails the cast and throws.
     */
    override fun set(value: Any?) {
        (receiver as VietnamActivity).resultFragment = value as VietnamFragment
    }

    override val name: String
        get() = "resultFragment"

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(VietnamActivity::class.java)
    }

    override fun getSignature(): String {
        // JVM getter signature naming the property and its type; it must follow any rename or type
        // change.
        return "getResultFragment()Lcom/welveza/ml/VietnamFragment;"
    }
}
