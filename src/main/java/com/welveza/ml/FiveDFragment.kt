/*
 * Shows 5D/6D results in a 6-column grid inside ResultActivity, taking one of three lists from the
 * host: replay, live or empty. The isPlaceholder and isLive flags choose that list once, in
 * initAdapter, and live() switches to the live list later. After setup the fragment marks itself
 * ready, and it starts the host's service binding when the result and jackpot fragments are ready
 * too. UpdateButtonListener lets the host turn the replay button on or off.
 */
package com.welveza.ml

import android.graphics.Color
import android.os.Bundle
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import com.welveza.ml.adapters.FiveDAdapter
import com.welveza.ml.classes.DividerDecoration
import com.welveza.ml.classes.UpdateButtonListener
import kotlinx.android.synthetic.main.fragment_jackpot.view.*

class FiveDFragment : Fragment(), UpdateButtonListener {
    lateinit var resultAdapter: FiveDAdapter
    private lateinit var parentActivity: ResultActivity
    // Set only through newInstance(Boolean) or placeholder(), and read only in initAdapter, so it
    // matters only before the view is created.
    private var isPlaceholder = false
    private var isLive = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        parentActivity = activity as ResultActivity
        return inflater.inflate(R.layout.fragment_jackpot, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        initAdapter()
        requireView().infoButton.visibility = View.GONE
        requireView().replayButton.setOnClickListener {
            (activity as ResultActivity).initIntro()
        }
        // The replay button stays disabled while the host's current date is today.
        requireView().replayButton.isEnabled = !DateUtils.isToday(parentActivity.currentDate.time)
    }

    // Called through UpdateButtonListener, so the host can turn replay on or off later.
    // requireView() throws if the view is gone.
    override fun onUpdate(status: Boolean) {
        requireView().replayButton.isEnabled = status
    }

    companion object {
        fun newInstance(): FiveDFragment {
            return FiveDFragment()
        }

        fun newInstance(isPlaceholder: Boolean): FiveDFragment {
            val fragment =  FiveDFragment()
            fragment.isPlaceholder = isPlaceholder

            return fragment
        }
    }

    fun placeholder(status: Boolean) {
        isPlaceholder = status
    }

    private fun initAdapter() {
        // Span 6 fills the row, 3 gives two cells and 2 gives three.
        val gridLayoutManager = GridLayoutManager(activity, 6, GridLayoutManager.VERTICAL, false)

        val headerSpanSize = 6
        val columnHalfSpanSize = 2

        /* The grid has 6 columns; the span of each item depends on its view type */
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                when (resultAdapter.getItemViewType(position)) {
                    FiveDAdapter.TYPE_HEADER -> return headerSpanSize
                    FiveDAdapter.TYPE_SUB_HEADER -> return columnHalfSpanSize
                    FiveDAdapter.TYPE_ROW_HEADER -> return headerSpanSize
                    FiveDAdapter.TYPE_ROW_ITEM -> return 3
                    FiveDAdapter.TYPE_HALF_ROW_ITEM -> return headerSpanSize
                    FiveDAdapter.TYPE_ITEM -> return columnHalfSpanSize
                }
                // Reached only when the view type matches none of the constants above.
                return -1
            }
        }

        requireView().resultRecyclerView.layoutManager = gridLayoutManager
        requireView().resultRecyclerView.addItemDecoration(
            DividerDecoration(
                activity!!,
                Color.BLACK,
                0.5f
            )
        )

        resultAdapter = FiveDAdapter()
        // A placeholder always shows the empty list, whatever isLive says.
        if (!isPlaceholder) {
            if (!isLive) {
                resultAdapter.setResultList(parentActivity.replay5d6dList)
            } else {
                resultAdapter.setResultList(parentActivity.live5d6dList)
            }
        } else {
            resultAdapter.setResultList(parentActivity.empty5d6dList)
        }
        requireView().resultRecyclerView.isNestedScrollingEnabled = false
        requireView().resultRecyclerView.adapter = resultAdapter

        // The service binding starts only when this flag and the other two are all set, so the
        // binding waits for this fragment's adapter.
        parentActivity.fiveDFragmentReady = true
        if (parentActivity.resultFragmentReady && parentActivity.jackpotFragmentReady) {
            parentActivity.doBindService()
        }
    }

    // Throws UninitializedPropertyAccessException if called before initAdapter has run. Setting
    // isLive also makes a later initAdapter pick the live list.
    fun live() {
        isLive = true
        resultAdapter.setResultList(parentActivity.live5d6dList)
        resultAdapter.notifyDataSetChanged()
    }

}
