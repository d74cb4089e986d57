/*
 * Fills a grid list of lottery results from one flat list of strings, where the position alone
 * decides whether a string is a header, an image name or a result number. getItemViewType checks
 * fixed position tables keyed by adapterType in a set order. onCreateViewHolder turns that type
 * into a layout and holder, and onBindViewHolder hands the string to the holder. For "magnum" and
 * "toto", most number rows also get a letter prefix derived from the rows above, so the list
 * layout must match the tables for the chosen type.
 */
package com.welveza.ml.adapters

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.welveza.ml.R
import com.welveza.ml.models.LottoResult

/**
 * Any adapterType not named in the position tables falls back to the default tables, where for
 * example only positions 8 and 24 are main headers.
 */
class AlternativeResultAdapter(
    adapterType: String,
    context: Context
): RecyclerView.Adapter<RecyclerView.ViewHolder>(){

    /**
     * View type codes returned by getItemViewType; each one maps to a layout in
     * onCreateViewHolder.
     */
    companion object {
        const val TYPE_HEADER       = 0
        const val TYPE_SUB_HEADER   = 1
        const val TYPE_IMAGE_HEADER = 2
        const val TYPE_TEXT_HEADER  = 3
        const val TYPE_ITEM         = 5
    }

    var context: Context    = context
    var isLive: Boolean     = false
    var resultList : List<String> = ArrayList()
    /**
     * JvmName keeps this from clashing on the JVM with the setter that the resultList property
     * already generates under the name setResultList.
     */
    @JvmName("updateResultList") fun setResultList(list: List<String>) { resultList = list }
    var adapterType: String = ""
    // The letters A to Z, one entry each.
    var alphabet: List<String> = "abcdefghijklmnopqrstuvwxyz".toUpperCase().chunked(1)
    /**
     * onBindViewHolder recomputes this for each lettered row, so a value set through
     * setAlphabetIndex is overwritten on the next such bind.
     */
    private var alphabetIndex: Int = 0

    init {
        // The constructor parameter is not a property, so init copies it here; every
        // getItemViewType call reads it.
        this.adapterType = adapterType
    }

    fun getAlphabetIndex(): Int {
        return alphabetIndex
    }

    fun setAlphabetIndex(alphabetIndex: Int) {
        this.alphabetIndex = alphabetIndex
    }

    override fun getItemCount(): Int {
        return resultList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        val layoutInflater = LayoutInflater.from(parent.context)
        var layoutId: Int? = null

        // Main headers and sub headers share one layout and holder; only the tables tell them
        // apart.
        if (viewType in listOf(TYPE_HEADER, TYPE_SUB_HEADER)) {
            layoutId = R.layout.list_header_result
            var view = layoutInflater.inflate(layoutId, parent, false)

            return HeaderViewHolder(view)
        }

        if(viewType == TYPE_ITEM){
            layoutId = R.layout.list_item_result
            var view = layoutInflater.inflate(layoutId, parent, false)

            return ItemViewHolder(view)
        }

        if(viewType == TYPE_IMAGE_HEADER){
            layoutId = R.layout.list_header_image
            var view = layoutInflater.inflate(layoutId, parent, false)

            // Image holders get the adapter's context rather than the parent's, and use it to look
            // up drawables by name.
            return HeaderImageViewHolder(view, context)
        }

        if(viewType == TYPE_TEXT_HEADER){
            layoutId = R.layout.list_header_text
            var view = layoutInflater.inflate(layoutId, parent, false)
            return HeaderViewHolder(view)
        }

        // Reached only for a view type outside the five constants.
        throw RuntimeException("No match for $viewType")
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        // The same string means different things by type: header text, a drawable name for image
        // rows, or a result number.
        var resultNumber: String    = resultList[position]
        var headerNumber: String    = resultList[position]

        if (holder is HeaderViewHolder) {
            when (getItemViewType(position)) {
                TYPE_HEADER -> {
                    var view = holder.itemView
                    // This cast needs the RecyclerView to use a GridLayoutManager; with any other
                    // layout manager it throws ClassCastException.
                    var params = view.layoutParams as GridLayoutManager.LayoutParams

                    view.layoutParams = params
                }
                TYPE_TEXT_HEADER -> {
                    var view = holder.itemView
                    var params = view.layoutParams as GridLayoutManager.LayoutParams

                    // The first text header, at position 1, stays flush, while later ones, such as
                    // 37 for "magnum", get a 30 px top margin.
                    if (position > 1) {
                        params.topMargin = 30
                    }

                    view.layoutParams = params
                }
            }

            holder.bind(headerNumber)

        } else if (holder is ItemViewHolder) {
            // Only these two types letter their rows; every other type, including "damacai" and
            // "sabah", binds the bare number.
            if (adapterType in listOf("magnum", "toto")) {
                // The 1st, 2nd and 3rd prizes show the bare number and never use up a letter.
                if (position in listOf(5, 6, 7)) {
                    holder.bind(resultNumber)
                } else {
                    // Only non-empty numbers before position 37 get a letter, and only while the
                    // index stays in range. The letter counts the numbers above this one, so a row
                    // keeps it when it is bound again: the first, "1234", shows as "A 1234".
                    alphabetIndex = (0 until position).count { it !in listOf(5, 6, 7) && getItemViewType(it) == TYPE_ITEM && resultList[it].isNotEmpty() }
                    if (resultNumber.length > 0 && alphabetIndex < alphabet.size && position < 37) {
                        holder.bind(alphabet[alphabetIndex] + " " + resultNumber)
                        alphabetIndex++
                    } else {
                        holder.bind(resultNumber)
                    }
                }
            } else {
                holder.bind(resultNumber)
            }
        } else if (holder is HeaderImageViewHolder) {
            holder.bind(headerNumber)
        }
    }

    /**
     * The checks run in this order and the first match wins. For "toto", 71 is in neither header
     * table, so isImageHeader makes it TYPE_IMAGE_HEADER, while 9 is in no table and becomes
     * TYPE_ITEM.
     */
    override fun getItemViewType(position: Int): Int {
        return when {
            isPositionHeader(position) -> TYPE_HEADER
            isPositionSubHeader(position) -> TYPE_SUB_HEADER
            isImageHeader(position) -> TYPE_IMAGE_HEADER
            isTextHeader(position) -> TYPE_TEXT_HEADER
            else -> TYPE_ITEM
        }
    }

    /**
     * Main header positions per adapterType; "singapore_toto" has a short table of its own.
     */
    private fun isPositionHeader(position: Int): Boolean {

        return when (adapterType) {
            "sabah" -> position in listOf(8, 24, 38, 40, 52, 54)
            "toto" -> position in listOf(8, 24, 38, 40, 56, 58, 61, 64, 67, 79, 88, 99, 101)
            "damacai" -> position in listOf(8, 24, 38, 40, 61, 77)
            "magnum" -> position in listOf(8, 24, 38, 40, 43, 52, 56, 59, 61, 63, 66, 69, 72, 77, 79)
            "singapore_toto" -> position in listOf(2, 9, 11)
            else -> position in listOf(8, 24)
        }
    }

    /**
     * Types without an entry here, including "sabah" and "magnum", use positions 2, 3 and 4.
     */
    private fun isPositionSubHeader(position: Int): Boolean {

        return when (adapterType) {
            "singapore_toto" -> position in listOf(12, 13, 14)
            "damacai" -> position in listOf(2, 3, 4, 43, 44, 45, 91, 92, 93)
            "toto" -> position in listOf(2, 3, 4, 43, 44, 45, 49, 50, 51)
            else -> position in listOf(2, 3, 4)
        }
    }

    /**
     * Position 0 is an image row for every adapterType, and other image rows exist only for
     * "sabah", "toto" and "damacai". The flip from false runs at most once, so a match yields
     * true.
     */
    private fun isImageHeader(position: Int): Boolean {

        var result = false

        if(position == 0){
            result = true
        }else{
            when (adapterType) {
                "sabah" -> if (position in listOf(42)) {
                    result = !result
                }
                "toto" -> if (position in listOf(71, 72, 81, 90)) {
                    result = !result
                }
                "damacai" -> if (position in listOf(51, 58, 59, 60, 97, 98, 99)) {
                    result = !result
                }
            }
        }

        return result;
    }

    /**
     * No header or sub header table holds 1, so position 1 binds as TYPE_TEXT_HEADER for every
     * adapterType.
     */
    private fun isTextHeader(position: Int): Boolean {

        return when (adapterType) {
            "sabah" -> position in listOf(1, 37, 43)
            "toto" -> position in listOf(1, 37, 42, 55, 70)
            "damacai" -> position in listOf(1, 37, 42, 49, 90)
            "magnum" -> position in listOf(1, 37, 42, 55, 76)
            else -> position in listOf(1)
        }
    }

    class HeaderViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        /**
         * Both header layouts must contain a TextView with the id headerTextView.
         */
        fun bind(resultHeader: String){
            var textView    = itemView.findViewById<TextView>(R.id.headerTextView)
            textView.text   = resultHeader
        }
    }

    class ItemViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        lateinit var result: LottoResult
        /**
         * An empty string sets the text to "" instead of leaving it unchanged, which clears a
         * number that a recycled row still shows.
         */
        fun bind(resultNumber: String){

            if(resultNumber.length > 0) {
                var textView = itemView.findViewById<TextView>(R.id.resultTextView)
                textView.text = resultNumber
            }else{
                var textView = itemView.findViewById<TextView>(R.id.resultTextView)
                textView.text = ""
            }
        }
    }

    class HeaderImageViewHolder(itemView: View, context: Context): RecyclerView.ViewHolder(itemView) {

        /**
         * bind indexes this list by the zodiac number minus one.
         */
        var zodiacMap   = listOf("Rat", "Ox", "Tiger", "Rabbit", "Dragon", "Snake",
                            "Horse", "Goat", "Monkey", "Rooster", "Dog", "Pig");

        var context: Context = context

        fun bind(imageName: String){

            try {
                // imageName is a drawable resource name. getIdentifier returns 0 when no such
                // drawable exists, and then the row is left unchanged.
                val resourceId  = context.resources.getIdentifier(imageName, "drawable", context.packageName)

                if(resourceId != 0){

                    val image = context.resources.getDrawable(resourceId, null)

                    // These names go into the wide logo view; all other names go to the zodiac
                    // view or the normal logo view.
                    if(imageName in listOf("supreme", "power", "star", "sabah_lotto", "damacai_3d")){
                        var imageView = itemView.findViewById<ImageView>(R.id.icon_logo_wide)
                        imageView.setImageDrawable(image)
                    }else{

                        if(imageName.startsWith("zodiac")){
                            var imageView = itemView.findViewById<ImageView>(R.id.icon_zodiac)
                            imageView.setImageDrawable(image)

                            // The suffix is a 1-based zodiac number: "zodiac_3" splits into "" and
                            // "3", giving zodiacMap[2], "Tiger". A name that starts with "zodiac"
                            // but lacks "zodiac_" leaves one part, so only the image is shown.
                            var parts = imageName.split("zodiac_")

                            if(parts.size > 1) {
                                var index = parts[1].toInt()
                                var textView = itemView.findViewById<TextView>(R.id.zodiac_name)
                                textView.text = zodiacMap.get(index - 1)
                            }

                        }else {
                            var imageView = itemView.findViewById<ImageView>(R.id.icon_logo)
                            imageView.setImageDrawable(image)
                        }
                    }
                }

            }catch (ex: Exception){
                // Failures are only logged, leaving the row partly or wholly unset. These include
                // a non-numeric suffix, a number outside 1 to 12 and a missing view.
                Log.d("error", ex.toString())
            }
        }
    }
}
