/*
 * Pairs a success flag with a Long payload. With no @SerializedName, the JSON keys must match the
 * property names.
 */
package com.welveza.ml.models

class DateResponse(
        var success: Boolean,
        var data: Long
)
