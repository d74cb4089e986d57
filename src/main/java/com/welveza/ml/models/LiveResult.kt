/*
 * Carries a game id and name, a selection string, progress and duration values, a sequence state
 * and action count and size, plus the stored results. Only the nested LiveResultResponse
 * implements Serializable, and LiveResult itself does not.
 */
package com.welveza.ml.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class LiveResult(
        var data: String,
        @SerializedName("action_count")
        var actionCount: Int,
        @SerializedName("action_size")
        var actionSize: Int,
        var selection: String,
        var game: Int,
        @SerializedName("game_name")
        var gameName: String,
        var progress: Int,
        var duration: Int,
        @SerializedName("sequence_state")
        var state: Int,
        @SerializedName("stored_result")
        var storedResult: LiveResultResponse
) {

    /**
     * Maps the keys "4D", "5D", "6D" and "jackpot" to LottoResult values. It also reads a Double
     * pool from "jppool" and a Serializable BonusResult from "jpbonus".
     */
    class LiveResultResponse(
            @SerializedName("4D")
            var fourD: LottoResult,
            @SerializedName("5D")
            var fiveD: LottoResult,
            @SerializedName("6D")
            var sixD: LottoResult,
            @SerializedName("jackpot")
            var jackpot: LottoResult,
            @SerializedName("jppool")
            var jackpotPool: Double,
            @SerializedName("jpbonus")
            var jackpotBonus: BonusResult
    ) : Serializable
}
