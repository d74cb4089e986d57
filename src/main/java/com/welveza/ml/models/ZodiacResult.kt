/*
 * Pairs a date with a first-prize string. The date is nullable and, if not passed, defaults to the
 * moment of construction.
 */
package com.welveza.ml.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.Date

class ZodiacResult(
        @SerializedName("date")
        var date: Date? = Date(),
        @SerializedName("first_prize")
        var firstPrize: String
) : Serializable
