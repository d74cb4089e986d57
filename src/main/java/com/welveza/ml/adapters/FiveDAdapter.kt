/*
 * Renders a fixed-position grid of results in a RecyclerView. getItemViewType maps each list index
 * to one of six view types. onCreateViewHolder turns those types into either a header layout or an
 * item layout, and onBindViewHolder fills the holder from the ResultListObject at the same index.
 * The list is replaced as a whole through setResultList, and item cells show their value only when
 * its show flag is set.
 */
package com.welveza.ml.adapters

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.welveza.ml.R
import com.welveza.ml.models.LottoResult
import com.welveza.ml.models.ResultListObject

class FiveDAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Index i here is adapter position i, so every position check below assumes the entries arrive
     * in that fixed order.
     */
    var resultList : List<ResultListObject> = arrayListOf()

    @JvmName("updateResultList") fun setResultList(list: List<ResultListObject>) { resultList = list }

    /**
     * The three item types share one layout and the three header types share another. Any other
     * type throws, and getItemViewType never returns one.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            TYPE_ITEM, TYPE_HALF_ROW_ITEM, TYPE_ROW_ITEM -> {
                val view = layoutInflater.inflate(R.layout.list_item_result, parent, false)
                ItemViewHolder(view)
            }
            TYPE_HEADER, TYPE_SUB_HEADER, TYPE_ROW_HEADER -> {
                val view = layoutInflater.inflate(R.layout.list_header_result, parent, false)
                FiveDAdapter.HeaderViewHolder(view)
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
            // Positions 13 and 28 are the headers after the first one. The cast requires the
            // RecyclerView to use a GridLayoutManager, and the 30px top margin sets those sections
            // apart.
            if (position == 13 || position == 28) {
                val params = holder.itemView.layoutParams as GridLayoutManager.LayoutParams
                params.topMargin = 30
                holder.itemView.layoutParams = params
            }

            // Only TYPE_HEADER gets the red background, so sub headers and row headers keep the
            // layout's own styling.
            if (getItemViewType(position) == TYPE_HEADER) {
                holder.itemView.findViewById<TextView>(R.id.headerTextView).setBackgroundColor(Color.RED)
            }

            holder.bind(displayText)
        } else if (holder is ItemViewHolder) {
            holder.bind(displayText, isShow)
        }
    }


    /**
     * The checks run in this order and the first match wins. For example, 28 is above 15 but
     * returns TYPE_HEADER, 16 returns TYPE_ROW_HEADER, 15 returns TYPE_HALF_ROW_ITEM, 20 returns
     * TYPE_ROW_ITEM, and 4 falls through to TYPE_ITEM.
     */
    override fun getItemViewType(position: Int): Int {

        return when {
            isPositionHeader(position) -> TYPE_HEADER
            isPositionSubHeader(position) -> TYPE_SUB_HEADER
            isPositionRowHeader(position) -> TYPE_ROW_HEADER
            isPositionHalfRowItem(position) -> TYPE_HALF_ROW_ITEM
            isPositionRowItem(position) -> TYPE_ROW_ITEM
            else -> TYPE_ITEM
        }
    }

    /**
     * Row headers are excluded here, but the header positions above 15 (28) still depend on
     * isPositionHeader being checked first.
     */
    private fun isPositionRowItem(position: Int): Boolean {
        return position > 15 && !isPositionRowHeader(position)
    }

    private fun isPositionHalfRowItem(position: Int): Boolean {
        return position == 15
    }

    private fun isPositionHeader(position: Int): Boolean {
        return position == 0 || position == 13 || position == 28
    }

    private fun isPositionRowHeader(position: Int): Boolean {
        return position == 14 || position == 16 || position == 19 || position == 22 || position == 25
    }

    private fun isPositionSubHeader(position: Int): Boolean {
        return position == 1 || position == 2|| position == 3 || position == 7 || position == 8 || position == 9
    }

    class HeaderViewHolder(itemView : View) : RecyclerView.ViewHolder(itemView){
        fun bind(resultHeader : String) {
            itemView.findViewById<TextView>(R.id.headerTextView).text = resultHeader
        }
    }

    class ItemViewHolder(itemView : View) : RecyclerView.ViewHolder(itemView) {
        lateinit var result : LottoResult

        /**
         * The text is blank for an empty value or when show is false, so a recycled holder never
         * keeps an earlier number.
         */
        @SuppressLint("SetTextI18n")
        fun bind(resultNumber : String, isShow: Boolean) {

            if (resultNumber.isNotEmpty()) {

                if (isShow) {
                    itemView.findViewById<TextView>(R.id.resultTextView).text = resultNumber

                } else {
                    itemView.findViewById<TextView>(R.id.resultTextView).text = ""
                }
            } else {
                itemView.findViewById<TextView>(R.id.resultTextView).text = ""
            }
        }
    }



    /**
     * These are view type ids that only need to be distinct, since onCreateViewHolder groups them
     * by layout.
     */
    companion object {
        const val TYPE_HEADER = 0
        const val TYPE_SUB_HEADER = 1
        const val TYPE_ROW_HEADER = 2
        const val TYPE_ROW_ITEM = 3
        const val TYPE_HALF_ROW_ITEM = 4
        const val TYPE_ITEM = 5
    }
}
