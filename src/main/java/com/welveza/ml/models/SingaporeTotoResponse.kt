/*
 * Holds a jackpot string from "jp1", an "additional" string, and two string lists, "pay" and
 * "prize". Each list defaults to an empty ArrayList when omitted at construction.
 */
package com.welveza.ml.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class SingaporeTotoResponse(
        @SerializedName("jp1")
        var jackpot1: String,
        @SerializedName("pay")
        var pay: List<String> = ArrayList(),
        @SerializedName("additional")
        var additional: String,
        @SerializedName("prize")
        var prize: List<String> = ArrayList()
) : Serializable
