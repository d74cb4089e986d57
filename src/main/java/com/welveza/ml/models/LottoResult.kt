/*
 * Holds lottery draw results decoded from JSON with Gson, where each @SerializedName gives the
 * JSON key for its property. LottoResultWrapper is the outer object: its "results" entry is a
 * LottoResultResponse, which groups a LottoResult under each of the "4D", "5D" and "6D" keys next
 * to zodiac, jackpot and jackpot pool data. Every class implements java.io.Serializable, so
 * instances can be written with Java serialization as well as parsed.
 */
package com.welveza.ml.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.Date

class LottoResult(
    @SerializedName("date")
    var date: Date? = Date(),
    @SerializedName("entry")
    var entry: String? = "",
    @SerializedName("first_prize")
    var firstPrize: String = "",
    @SerializedName("second_prize")
    var secondPrize: String = "",
    @SerializedName("third_prize")
    var thirdPrize: String = "",
    @SerializedName("special_prize")
    var specialPrize: MutableList<String> = mutableListOf(),
    @SerializedName("consolation_prize")
    var consolationPrize: MutableList<String> = mutableListOf(),
    @SerializedName("first_prize_5d")
    var firstPrize5d: String = "",
    @SerializedName("second_prize_5d")
    var secondPrize5d: String = "",
    @SerializedName("third_prize_5d")
    var thirdPrize5d: String = "",
    @SerializedName("first_prize_6d")
    var firstPrize6d: String = "",
    @SerializedName("second_prize_6d")
    var secondPrize6d: String = "",
    @SerializedName("third_prize_6d")
    var thirdPrize6d: String = "",
    @SerializedName("special_prize_6d")
    var specialPrize6d: MutableList<String> = mutableListOf(),
    @SerializedName("consolation_prize_6d")
    var consolationPrize6d: MutableList<String> = mutableListOf(),
    @SerializedName("bonus_6d_1")
    var firstBonus: String = "",
    @SerializedName("bonus_6d_2")
    var secondBonus: String = "",
    @SerializedName("bonus_6d_3")
    var thirdBonus: String = "",
    @SerializedName("first_prize_alpha")
    var firstPrizeAlpha: String = "",
    @SerializedName("second_prize_alpha")
    var secondPrizeAlpha: String = "",
    @SerializedName("third_prize_alpha")
    var thirdPrizeAlpha: String = "",
    @SerializedName("jackpot_4d_1")
    var jackpot1: String = "",
    @SerializedName("jackpot_4d_2")
    var jackpot2: String = "",
    @SerializedName("life_num")
    var lifeNum: MutableList<String>? = mutableListOf(),
    @SerializedName("life_bonus_num")
    var lifeBonusNum: MutableList<String> = mutableListOf(),
    @SerializedName("gold_num")
    var goldNum: MutableList<String>? = mutableListOf(),
    @SerializedName("gold_jp1")
    var goldJp1: String = "",
    @SerializedName("gold_jp2")
    var goldJp2: String = "",
    @SerializedName("jackpot_3d")
    var jackpot3d: String = "",
    @SerializedName("zodiac_first_prize")
    var firstPrizeZodiac: String = "",
    @SerializedName("zodiac_second_prize")
    var secondPrizeZodiac: String = "",
    @SerializedName("zodiac_third_prize")
    var thirdPrizeZodiac: String = "",
    @SerializedName("zodiac")
    var zodiac: String,
    @SerializedName("supreme_jackpot")
    var supremeJackpot: TotoJackpotResponse,
    @SerializedName("power_toto")
    var powerToto: TotoJackpotResponse,
    @SerializedName("star_toto")
    var starToto: PowerTotoResponse,
    @SerializedName("lotto_6_46")
    var sabahLotto: MutableList<String> = mutableListOf(),
    @SerializedName("jackpot")
    var jackpot: SingaporeTotoResponse,
    var sequence: List<String> = mutableListOf()
) : Serializable {

    // Top-level response shape: "results" holds the grouped draw data and "success" is the boolean
    // flag that comes with it.
    class LottoResultWrapper(
        @SerializedName("results")
        var result: LottoResultResponse,
        @SerializedName("success")
        var success: Boolean
    ) : Serializable

    // The 4D, 5D and 6D properties reuse the enclosing LottoResult type, written with its full
    // name. jackpotPool is a Double read from the "jppool" key, and jackpotBonus is read from
    // "jpbonus".
    class LottoResultResponse (
        @SerializedName("entry")
        var entry: String? = "",
        @SerializedName("4D")
        var fourD: com.welveza.ml.models.LottoResult,
        @SerializedName("5D")
        var fiveD: com.welveza.ml.models.LottoResult,
        @SerializedName("6D")
        var sixD: com.welveza.ml.models.LottoResult,
        @SerializedName("zodiac")
        var zodiac: ZodiacResult,
        @SerializedName("jackpot")
        var jackpot: JackpotResult,
        @SerializedName("jppool")
        var jackpotPool: Double,
        @SerializedName("jpbonus")
        var jackpotBonus: BonusResult
    ) : Serializable
}
