/*
 * Pairs a string value with a mutable show flag. As a plain class, it compares by identity, not by
 * content.
 */
package com.welveza.ml.models

class ResultListObject(
        var value: String,
        var show: Boolean
)
