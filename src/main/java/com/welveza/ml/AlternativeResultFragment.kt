/*
 * Shows one tab of alternative results as a 24-column grid list, with the tab's date and entry
 * text above it. newInstance packs the list, adapter type, date and entry into the arguments, and
 * the getters read them back from there. onCreateView keeps the host activity, and onViewCreated
 * builds the grid and adapter before filling in the text. The span lookup picks each cell's width
 * from its view type, the adapter type and its position, so a row can hold one, two, three, six or
 * eight cells.
 */
package com.welveza.ml

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import com.welveza.ml.adapters.AlternativeResultAdapter
import com.welveza.ml.classes.DividerDecoration
import kotlinx.android.synthetic.main.fragment_alternative_result.view.*

class AlternativeResultFragment : Fragment() {
    // Set in initAdapter; the span lookup reads it, which works because the lookup only runs once
    // this adapter is attached.
    lateinit var resultAdapter: AlternativeResultAdapter
    // Set in onCreateView by a cast that throws ClassCastException when the host is any other
    // activity.
    private lateinit var parentActivity: AlternativeResultActivity
    // newInstance keeps all four values in the arguments, so a fragment that the system creates
    // again (after a rotation, say) shows the same tab.
    val adapterType: String get() = requireArguments().getString("adapterType")!!
    // Each getter reads the Bundle on every access, and the !! throws NullPointerException when a
    // key is missing.
    val dateVal: String get() = requireArguments().getString("date")!!
    val entryVal: String get() = requireArguments().getString("entry")!!
    val list: List<String> get() = requireArguments().getStringArrayList("list")!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        parentActivity = activity as AlternativeResultActivity
        return inflater.inflate(R.layout.fragment_alternative_result, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        initAdapter()
        requireView().actualDate.text = dateVal
        requireView().entry.text = entryVal
    }

    private fun initAdapter() {
        // 24 divides by 3, 4, 8, 12 and 24, so span 24 fills a row, 12 gives two cells, 8 gives
        // three, 4 gives six and 3 gives eight.
        val gridLayoutManager = GridLayoutManager(activity, 24, GridLayoutManager.VERTICAL, false)

        /* The grid has 24 columns; the span of each item depends on its view type, the result type and its position */
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // A span of 3 puts eight cells in a row.
                val gridCountMultiplier = 3

                when (resultAdapter.getItemViewType(position)) {
                    AlternativeResultAdapter.TYPE_HEADER -> return 24
                    AlternativeResultAdapter.TYPE_SUB_HEADER -> return 8

                    AlternativeResultAdapter.TYPE_IMAGE_HEADER -> {
                        // Damacai image headers at positions 58–60 and 97–99 take 8 columns, so
                        // three of them sit side by side.
                        if ((adapterType == "damacai" && 58 <= position && 60 >= position) || (adapterType == "damacai" && 97 <= position && 99 >= position)) return 8
                        return 24
                    }

                    AlternativeResultAdapter.TYPE_TEXT_HEADER -> return 24

                    AlternativeResultAdapter.TYPE_ITEM -> {
                        when (adapterType) {
                            "magnum" -> {
                                // Positions 44–51 take 3 columns. Elsewhere, the listed positions
                                // take 12 and 73–75 take 8. Any other position below 38 takes 8,
                                // and the rest take full width; for example, position 40 gets 24.
                                if (position < 44 || position > 51) {
                                    when (position) {
                                        53, 54, 57, 58, 64, 65, 67, 68, 70, 71 -> return 12
                                        73, 74, 75 -> return 8
                                        else -> if (position < 38) return 8 else return 24
                                    }

                                } else return 3
                            }
                            "toto" -> {
                                when (position) {
                                    // These positions are checked first, so they span full width
                                    // even where the ranges below would give 8, as for 39.
                                    39, 41, 50, 57, 80, 89, 100, 102 -> return 24
                                }
                                // Positions 73–78 and 82–87 take 4 (six per row), and 91–98 take
                                // 3. Others take 8 below 59 and 12 from 59 on; for example, 85
                                // gives 4 and 60 gives 12.
                                if ((position < 73 || position > 78) && (position < 82 || position > 87)) {
                                    if (position < 91 || position > 98) {
                                        if (position < 59) return 8
                                        return 12
                                    }
                                    return gridCountMultiplier
                                }
                                return 4
                            }
                            "sabah" -> {
                                // Same as magnum, but without the special positions: 44–51 take 3,
                                // below 38 take 8, and the rest take full width.
                                if (position < 44 || position > 51) {
                                    when (position) {
                                        else -> if (position < 38) return 8 else return 24
                                    }
                                } else return gridCountMultiplier
                            }
                            "singapore_toto" -> {
                                // Position 10 spans the full row; every other item takes a third.
                                if (position == 10) return 24
                                return 8
                            }
                            "damacai" -> {
                                when (position) {
                                    39, 41, 50 -> return 24
                                }
                                return 8
                            }
                            else -> {
                                return 8
                            }
                        }
                    }

                }
                // Reached only when the view type matches none of the constants above.
                return -1
            }
        }

        requireView().resultRecyclerView.layoutManager = gridLayoutManager
        // activity!! throws if the fragment is already detached when this runs.
        requireView().resultRecyclerView.addItemDecoration(
            DividerDecoration(
                activity!!,
                Color.BLACK,
                0.5f
            )
        )

        resultAdapter = AlternativeResultAdapter(adapterType, parentActivity.applicationContext)
        if (resultAdapter != null) {
            // The list comes from the arguments, so a recreated fragment gets the same data.
            resultAdapter.setResultList(list)
        }
        requireView().resultRecyclerView.isNestedScrollingEnabled = false
        // The adapter is attached after the layout manager, so the span lookup finds resultAdapter
        // set.
        requireView().resultRecyclerView.adapter = resultAdapter
    }

    companion object {
        fun newInstance(list: List<String>, adapterType: String, date: String, entry: String): AlternativeResultFragment {
            val fragment = AlternativeResultFragment()
            fragment.arguments = Bundle().apply {
                // The list is copied into an ArrayList because putStringArrayList takes an
                // ArrayList.
                putStringArrayList("list", ArrayList(list))
                putString("adapterType", adapterType)
                putString("date", date)
                putString("entry", entry)
            }

            return fragment
        }
    }
}
