@file:JvmName("ResultAdapterKt")

package com.welveza.ml.adapters

import android.os.Build
import android.text.Html
import android.text.Spanned

/**
 * Before API 24 only the deprecated single-argument fromHtml exists; legacy mode keeps the same
 * parsing.
 */
@Suppress("DEPRECATION")
fun String.toSpanned(): Spanned {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        Html.fromHtml(this, Html.FROM_HTML_MODE_LEGACY)
    } else {
        Html.fromHtml(this)
    }
}
