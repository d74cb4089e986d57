/*
 * Shows 5D/6D results in a six-column grid, taking the replay, live or empty list from its
 * VietnamActivity host. onViewCreated builds the adapter, hides the info button and enables replay
 * only when the host's current date is not today. The host can later call live() to swap in live
 * data, and onUpdate toggles the replay button. After attaching its adapter, the fragment flags
 * itself ready and may bind the host's service.
 */
package com.welveza.ml

import android.graphics.Color
import android.os.Bundle
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.welveza.ml.adapters.FiveDAdapter
import com.welveza.ml.classes.DividerDecoration
import com.welveza.ml.classes.UpdateButtonListener

class VietnamFiveDFragment : Fragment(), UpdateButtonListener {
    /**
     * Set in onCreateView by casting the host, so any other host activity throws
     * ClassCastException.
     */
    private lateinit var parentActivity: VietnamActivity
    lateinit var resultAdapter: FiveDAdapter
    /**
     * Read only in initAdapter, so it must be set through newInstance or placeholder() before the
     * view is created.
     */
    private var isPlaceholder: Boolean = false
    /**
     * Set by live() and kept, so a rebuilt view shows the live list instead of the replay list.
     */
    private var isLive: Boolean = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        parentActivity = activity as VietnamActivity

        return inflater.inflate(R.layout.fragment_jackpot, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        initAdapter()

        val infoButton = requireView().findViewById<Button>(R.id.infoButton)
        infoButton.visibility = View.GONE

        requireView().findViewById<Button>(R.id.replayButton).setOnClickListener {
            (activity as VietnamActivity).initIntro()
        }

        // For example, a currentDate on an earlier day enables replay, while today's date disables
        // it.
        requireView().findViewById<Button>(R.id.replayButton).isEnabled = !(
                DateUtils.isToday(parentActivity.currentDate.time)
                )
    }

    override fun onUpdate(status: Boolean) {
        requireView().findViewById<Button>(R.id.replayButton).isEnabled = status
    }

    fun placeholder(status: Boolean) {
        isPlaceholder = status
    }

    private fun initAdapter() {
        val gridLayoutManager = GridLayoutManager(activity, 6, RecyclerView.VERTICAL, false)
        // Span width per adapter view type, out of 6 columns
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // For example, ROW_ITEM takes 3 of 6 columns, so two fit per row, while ITEM and
                // SUB_HEADER take 2, so three fit.
                return when (resultAdapter.getItemViewType(position)) {
                    FiveDAdapter.TYPE_HEADER -> 6
                    FiveDAdapter.TYPE_SUB_HEADER -> 2
                    FiveDAdapter.TYPE_ROW_HEADER -> 6
                    FiveDAdapter.TYPE_ROW_ITEM -> 3
                    FiveDAdapter.TYPE_HALF_ROW_ITEM -> 6
                    FiveDAdapter.TYPE_ITEM -> 2
                    else -> -1
                }
            }
        }

        requireView().findViewById<RecyclerView>(R.id.resultRecyclerView).layoutManager = gridLayoutManager
        requireView().findViewById<RecyclerView>(R.id.resultRecyclerView).addItemDecoration(
            DividerDecoration(requireActivity(), Color.BLACK, 0.5f)
        )

        resultAdapter = FiveDAdapter()
        // Placeholder takes priority over live: with both flags true, empty5d6dList is still
        // loaded.
        if (!isPlaceholder) {
            if (!isLive) {
                resultAdapter.setResultList(parentActivity.replay5d6dList)
            } else {
                resultAdapter.setResultList(parentActivity.live5d6dList)
            }
        } else {
            resultAdapter.setResultList(parentActivity.empty5d6dList)
        }

        requireView().findViewById<RecyclerView>(R.id.resultRecyclerView).isNestedScrollingEnabled = false
        requireView().findViewById<RecyclerView>(R.id.resultRecyclerView).adapter = resultAdapter

        // Binding happens here only when the result and jackpot flags are already true; otherwise
        // this call just records this fragment's readiness.
        parentActivity.fiveDFragmentReady = true

        if (parentActivity.resultFragmentReady) {
            if (parentActivity.jackpotFragmentReady) {
                parentActivity.doBindService()
            }
        }
    }

    fun live() {
        isLive = true

        // Requires initAdapter to have run first, or the lateinit adapter throws; it also replaces
        // placeholder content in the current view.
        resultAdapter.setResultList(parentActivity.live5d6dList)
        resultAdapter.notifyDataSetChanged()
    }

    companion object {
        fun newInstance(): VietnamFiveDFragment {
            return VietnamFiveDFragment()
        }

        fun newInstance(isPlaceholder: Boolean): VietnamFiveDFragment {
            val fragment = VietnamFiveDFragment()
            fragment.isPlaceholder = isPlaceholder

            return fragment
        }
    }
}
