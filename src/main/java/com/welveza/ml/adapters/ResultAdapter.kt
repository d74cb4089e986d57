/*
 * Binds a fixed-position results list to a RecyclerView with four view types: text headers, sub
 * headers, a zodiac image header and number cells. getItemViewType picks the type from the
 * position alone, and onCreateViewHolder inflates the matching layout. onBindViewHolder then
 * passes the ResultListObject value, together with the adapter's adapterType and isLive flags,
 * into the holder. Number cells highlight their first character in red by building an HTML string,
 * which the toSpanned extension at the end of the file turns into styled text.
 */
package com.welveza.ml.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.text.Html
import android.text.Spanned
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
import com.welveza.ml.models.ResultListObject

/**
 * context is kept for HeaderImageViewHolder, which looks up drawables by name. adapterType chooses
 * between the jackpot and the default rendering in ItemViewHolder.
 */
class ResultAdapter (adapterType: String, var context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var resultList : List<ResultListObject> = arrayListOf()
    var adapterType = adapterType
    /**
     * Read only by jackpot cells, so it must be set through setLive before they bind.
     */
    var isLive = false

    @JvmName("updateResultList") fun setResultList(list: List<ResultListObject>) { resultList = list }
    @JvmName("updateLive") fun setLive(live: Boolean) { isLive = live }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)

        return when (viewType) {
            TYPE_ITEM -> {
                val view = layoutInflater.inflate(R.layout.list_item_result, parent, false)
                ItemViewHolder(view)
            }
            TYPE_HEADER, TYPE_SUB_HEADER -> {
                val view = layoutInflater.inflate(R.layout.list_header_result, parent, false)
                HeaderViewHolder(view)
            }
            TYPE_IMAGE_HEADER -> {
                val view = layoutInflater.inflate(R.layout.list_header_image, parent, false)
                HeaderImageViewHolder(view, context)
            }
            else -> throw RuntimeException("No match for $viewType")

        }
    }

    override fun getItemCount(): Int {
        return resultList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val displayText = resultList[position].value
        val isShow = resultList[position].show

        if (holder is HeaderViewHolder) {
            // Set custom margin for headers
            if (getItemViewType(position) == TYPE_HEADER) {
                // The cast assumes a GridLayoutManager. Only TYPE_HEADER positions 6, 22 and 35
                // get the 30px top margin; the sub headers at 0 to 2 do not.
                val params = holder.itemView.layoutParams as GridLayoutManager.LayoutParams
                params.topMargin = 30
                holder.itemView.layoutParams = params
            }

            holder.bind(displayText)
        } else if (holder is HeaderImageViewHolder) {
            holder.bind(displayText)
        } else if (holder is ItemViewHolder) {
            holder.bind(displayText, isShow, adapterType, position, isLive)
        }
    }


    /**
     * The position alone decides the type: 6, 22 and 35 are headers, 36 is the image header, and 0
     * to 2 are sub headers. Every other position, such as 10, is a number cell.
     */
    override fun getItemViewType(position: Int): Int {

        return when {
            isPositionHeader(position) -> TYPE_HEADER
            isImage(position) -> TYPE_IMAGE_HEADER
            isPositionSubHeader(position) -> TYPE_SUB_HEADER
            else -> TYPE_ITEM
        }
    }

    private fun isImage(position: Int): Boolean {
        return position == 36
    }

    private fun isPositionHeader(position: Int): Boolean {
        return position == 6  || position == 22 || position == 35
    }

    private fun isPositionSubHeader(position: Int): Boolean {
        return position == 0 || position == 1 || position == 2
    }

    class HeaderViewHolder(itemView : View) : RecyclerView.ViewHolder(itemView){
        fun bind(resultHeader : String) {
            itemView.findViewById<TextView>(R.id.headerTextView).text = resultHeader
        }
    }

    class HeaderImageViewHolder(itemView : View, var context: Context) : RecyclerView.ViewHolder(itemView){
        /**
         * The index is the zodiac number minus one, so bind can read the twelve entries for
         * numbers 1 to 12.
         */
        var zodiacMap = listOf("Rat","Ox","Tiger","Rabbit","Dragon","Snake","Horse","Goat","Monkey","Rooster","Dog","Pig")

        fun bind(imageName : String) {
            try {
                // removePrefix drops only one leading zero. For example, "05" becomes "5", which
                // looks up drawable zodiac_5 and the name zodiacMap[4], "Dragon"; "12" stays "12"
                // and gives "Pig".
                var imageNum = imageName.removePrefix("0")
                val drawableId = context.resources.getIdentifier("zodiac_" + imageNum, "drawable", context.packageName)

                // getIdentifier returns 0 when no drawable has that name, and the icon and the
                // name are then cleared.
                if (drawableId != 0) {
                    val drawable = context.resources.getDrawable(drawableId, null)

                    itemView.findViewById<ImageView>(R.id.icon_zodiac).setImageDrawable(drawable)
                    itemView.findViewById<TextView>(R.id.zodiac_name).text = zodiacMap.get(imageNum.toInt()-1)
                } else {
                    itemView.findViewById<ImageView>(R.id.icon_zodiac).setImageDrawable(null)
                    itemView.findViewById<TextView>(R.id.zodiac_name).text = ""
                }
            } catch (e: Exception) {
                // A non-numeric value or a number above 12 throws in toInt or get. The error is
                // only logged, so the views keep whatever was set before the throw.
                Log.d("error", e.toString())
            }
        }
    }

    class ItemViewHolder(itemView : View) : RecyclerView.ViewHolder(itemView) {
        lateinit var result : LottoResult
        /**
         * Default cells show the first character in red and the rest after a space; for example,
         * "71234" shows a red 7 and then 1234. When the value is hidden only the red first
         * character remains, and at positions 3 to 5 the cell is blanked.
         */
        @SuppressLint("SetTextI18n")
        fun bind(resultNumber : String, isShow : Boolean, adapterType : String, position: Int, isLive: Boolean) {
            if (resultNumber.isNotEmpty()) {

                // Only the exact string "jackpot" takes the second branch.
                if (adapterType !=  "jackpot") {
                    if (isShow) {
                        val resultNumberTake = resultNumber.take(1)
                        val resultNumberTailText = resultNumber.substring(1)
                        val resultNumberTakeHtml = "<font color='#EE0000'>$resultNumberTake</font> $resultNumberTailText"
                        itemView.findViewById<TextView>(R.id.resultTextView).text = resultNumberTakeHtml.toSpanned()

                    } else {
                        val resultNumberTake = resultNumber.take(1)
                        val resultNumberTakeHtml = "<font color='#EE0000'>$resultNumberTake</font> "
                        itemView.findViewById<TextView>(R.id.resultTextView).text = resultNumberTakeHtml.toSpanned()

                        // This overrides the red first character set just above, so hidden cells
                        // at these positions show nothing.
                        if (position == 3 || position == 4 || position == 5) {
                            itemView.findViewById<TextView>(R.id.resultTextView).text = ""
                        }
                    }
                } else {
                    if (isShow) {
                        // Live jackpot values drop their first character, so "X123" shows "123".
                        // Values that are not live show in full.
                        if (isLive) {
                            val resultLiveTailText = resultNumber.substring(1)
                            itemView.findViewById<TextView>(R.id.resultTextView).text = resultLiveTailText
                        } else {
                            itemView.findViewById<TextView>(R.id.resultTextView).text = resultNumber
                        }
                    } else {
                        itemView.findViewById<TextView>(R.id.resultTextView).text = ""
                    }
                }


            } else {
                // An empty value always clears the cell, whatever the adapter type.
                itemView.findViewById<TextView>(R.id.resultTextView).text = ""
            }
        }
    }


    /**
     * The ids only need to be unique within this adapter, and TYPE_IMAGE_HEADER is 6 so it does
     * not collide with TYPE_ITEM.
     */
    companion object {
        const val TYPE_HEADER = 0
        const val TYPE_SUB_HEADER = 1
        const val TYPE_IMAGE_HEADER = 6
        const val TYPE_ITEM = 5
    }
}

/**
 * Uses FROM_HTML_MODE_LEGACY on API 24 and later, and the deprecated one-argument fromHtml below
 * that. The suppression covers that older call.
 */
@Suppress("DEPRECATION")
fun String.toSpanned(): Spanned {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        Html.fromHtml(this, Html.FROM_HTML_MODE_LEGACY)
    } else {
        Html.fromHtml(this)
    }
}
