/*
 * Describes one prize tier with four strings: unit, number, percent and prize. Percent and prize
 * stay as String, so callers must parse them before doing arithmetic.
 */
package com.welveza.ml.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class InnerBonusResult(
        @SerializedName("unit")
        var unit: String,
        @SerializedName("number")
        var number: String,
        @SerializedName("percent")
        var percent: String,
        @SerializedName("prize")
        var prize: String
) : Serializable
