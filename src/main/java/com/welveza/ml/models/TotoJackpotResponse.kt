/*
 * Holds a list of prize strings, empty by default, and one Double jackpot amount.
 */
package com.welveza.ml.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class TotoJackpotResponse(
        @SerializedName("prize")
        var prize: List<String> = ArrayList(),
        @SerializedName("jackpot")
        var jackpot: Double
) : Serializable
