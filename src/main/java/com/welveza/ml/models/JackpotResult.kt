/*
 * Holds the prize money and winner count for the first, second, third and special prizes, plus a
 * winner string. Each winner count is stored in a property whose name ends in Unit. Every
 * parameter defaults to an empty string, so Kotlin also generates a no-argument constructor. When
 * that constructor is used, any field that is not set reads as "".
 */
package com.welveza.ml.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class JackpotResult(
        @SerializedName("first_prize_money")
        var firstPrize: String = "",
        @SerializedName("first_prize_winner_count")
        var firstPrizeUnit: String = "",
        @SerializedName("second_prize_money")
        var secondPrize: String = "",
        @SerializedName("second_prize_winner_count")
        var secondPrizeUnit: String = "",
        @SerializedName("third_prize_money")
        var thirdPrize: String = "",
        @SerializedName("third_prize_winner_count")
        var thirdPrizeUnit: String = "",
        @SerializedName("special_prize_money")
        var specialPrize: String = "",
        @SerializedName("special_prize_winner_count")
        var specialPrizeUnit: String = "",
        @SerializedName("winner")
        var winner: String = ""
) : Serializable
