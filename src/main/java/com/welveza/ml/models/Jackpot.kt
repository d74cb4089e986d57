/*
 * Wraps a list of Int values read from the JSON key "data".
 */
package com.welveza.ml.models

class Jackpot(var data: List<Int>)
