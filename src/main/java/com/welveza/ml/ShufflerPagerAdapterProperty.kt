package com.welveza.ml

import com.welveza.ml.adapters.VietnamShufflerPagerAdapter
import kotlin.reflect.KDeclarationContainer
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection

/**
 * Bound mutable reference to shufflerPagerAdapter on the given activity. get and set act on that
 * activity's property directly.
 */
internal class ShufflerPagerAdapterProperty(activity: VietnamActivity) : MutablePropertyReference0(
        activity
) {
    override fun get(): Any? = (receiver as VietnamActivity).shufflerPagerAdapter
    /**
     * The cast throws on null or on any value that is not a VietnamShufflerPagerAdapter.
     */
    override fun set(value: Any?) {
        (this.receiver as VietnamActivity).shufflerPagerAdapter = value as VietnamShufflerPagerAdapter
    }

    override val name: String
        get() = "shufflerPagerAdapter"

    override fun getOwner(): KDeclarationContainer = Reflection.getOrCreateKotlinClass(VietnamActivity::class.java)

    /**
     * JVM descriptor of the getter: it takes no arguments and returns VietnamShufflerPagerAdapter.
     */
    override fun getSignature(): String = "getShufflerPagerAdapter()Lcom/welveza/ml/adapters/VietnamShufflerPagerAdapter;"
}
