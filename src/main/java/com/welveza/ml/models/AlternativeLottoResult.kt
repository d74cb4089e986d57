/*
 * Wraps a LottoResult read from the "results" JSON key together with a success flag.
 */
package com.welveza.ml.models

import com.google.gson.annotations.SerializedName

class AlternativeLottoResult(
        @SerializedName("results")
        var result: LottoResult,
        @SerializedName("success")
        var success: Boolean
)
