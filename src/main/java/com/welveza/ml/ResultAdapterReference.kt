package com.welveza.ml

import com.welveza.ml.adapters.AlternativeResultAdapter
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

/**
 * Mutable property reference to resultAdapter on one fragment instance; get and set go directly
 * through that receiver's property.
 */
internal class ResultAdapterReference(receiver: AlternativeResultFragment) : MutablePropertyReference0(receiver) {
    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(AlternativeResultFragment::class.java)
    }
    override fun getSignature(): String {
        return "getResultAdapter()Lcom/welveza/ml/adapters/AlternativeResultAdapter;"
    }
    override fun getName(): String {
        return "resultAdapter"
    }
    override fun get(): Any? {
        return (receiver as AlternativeResultFragment).resultAdapter
    }
    /**
     * A value that is not an AlternativeResultAdapter fails this cast.
     */
    override fun set(value: Any?) {
        (receiver as AlternativeResultFragment).resultAdapter = value as AlternativeResultAdapter
    }
}
