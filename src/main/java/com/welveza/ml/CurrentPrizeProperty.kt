package com.welveza.ml

import kotlin.reflect.KDeclarationContainer
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection

/**
 * Bound mutable reference to currentPrize on the given activity. Reads and writes go straight to
 * that activity's property.
 */
internal class CurrentPrizeProperty(activity: VietnamActivity) : MutablePropertyReference0(
        activity
) {
    override fun get(): Any? = (receiver as VietnamActivity).currentPrize
    /**
     * The cast throws on null or on any value that is not a String.
     */
    override fun set(value: Any?) {
        (this.receiver as VietnamActivity).currentPrize = value as String
    }

    override val name: String
        get() = "currentPrize"

    override fun getOwner(): KDeclarationContainer = Reflection.getOrCreateKotlinClass(VietnamActivity::class.java)

    /**
     * JVM getter descriptor: "()" means no arguments and "Ljava/lang/String;" means it returns a
     * String.
     */
    override fun getSignature(): String = "getCurrentPrize()Ljava/lang/String;"
}
