package com.welveza.ml

import com.welveza.ml.adapters.ShufflerPagerAdapter
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

/**
 * Bound reference to ResultActivity.shufflerPagerAdapter. Setting null or any value that is not a
 * ShufflerPagerAdapter throws.
 */
internal class ShufflerAdapterRef(activity: ResultActivity) : MutablePropertyReference0(activity) {
    override fun get(): Any {
        return (this.receiver as ResultActivity).shufflerPagerAdapter
    }

    override fun set(value: Any?) {
        (this.receiver as ResultActivity).shufflerPagerAdapter = value as ShufflerPagerAdapter
    }

    override fun getName(): String {
        return "shufflerPagerAdapter"
    }

    /**
     * JVM descriptor of the getter backing the property, taking no arguments.
     */
    override fun getSignature(): String {
        return "getShufflerPagerAdapter()Lcom/welveza/ml/adapters/ShufflerPagerAdapter;"
    }

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(ResultActivity::class.java)
    }
}
