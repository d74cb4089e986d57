/*
 * Holds prize strings from "prize_1" and two Double jackpots. Only the prize list has a default,
 * which is an empty ArrayList.
 */
package com.welveza.ml.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class PowerTotoResponse(
        @SerializedName("prize_1")
        var prize: List<String> = ArrayList(),
        @SerializedName("jackpot_1")
        var jackpot1: Double,
        @SerializedName("jackpot_2")
        var jackpot2: Double
) : Serializable
