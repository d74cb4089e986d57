/*
 * Holds three InnerBonusResult tiers from the keys "first_prize", "second_prize" and
 * "third_prize". Java serialization of this class works because each tier is itself Serializable.
 */
package com.welveza.ml.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class BonusResult(
        @SerializedName("first_prize")
        var firstPrize: InnerBonusResult,
        @SerializedName("second_prize")
        var secondPrize: InnerBonusResult,
        @SerializedName("third_prize")
        var thirdPrize: InnerBonusResult
) : Serializable
