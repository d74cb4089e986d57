/*
 * Shows a 4D result grid inside a VietnamActivity, picking a placeholder, live or replay list that
 * the activity holds. onViewCreated builds the grid and adapter, then wires the replay and info
 * buttons. The replay button starts disabled until onUpdate turns it on. initAdapter marks this
 * fragment ready and binds the activity's service once the jackpot and 5D fragments are ready too.
 * For a replay, removeSpecialForRunner rewrites the first, second and third prize entries of the
 * replay list before it is shown, and live() later swaps the adapter to the live list.
 */
package com.welveza.ml

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.welveza.ml.adapters.ResultAdapter
import com.welveza.ml.classes.DividerDecoration
import com.welveza.ml.classes.UpdateButtonListener
import com.welveza.ml.models.ResultListObject

class VietnamFragment : Fragment(), UpdateButtonListener {
    /**
     * Set in onCreateView, so it is available by the time onViewCreated calls initAdapter; the
     * cast throws ClassCastException if the host is any other activity.
     */
    private lateinit var parentActivity: VietnamActivity
    lateinit var resultAdapter: ResultAdapter
    /**
     * Both flags are read only inside initAdapter, so they must be set before the view is created;
     * changing them afterwards does not rebuild the adapter.
     */
    var isLive: Boolean = false
    var isPlaceholder: Boolean = false

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        parentActivity = activity as VietnamActivity

        return inflater.inflate(R.layout.fragment_result, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        initAdapter()

        requireView().findViewById<Button>(R.id.replayButton)
            .setOnClickListener {
                (activity as VietnamActivity).initIntro()
            }

        requireView().findViewById<Button>(R.id.infoButton)
            .setOnClickListener {
                val intent = Intent(parentActivity, VietnamJackpotInfoActivity::class.java)
                startActivity(intent)
            }
        // The replay button starts disabled; onUpdate is the only method here that enables it
        // again.
        requireView().findViewById<Button>(R.id.replayButton).isEnabled = false
    }

    override fun onUpdate(status: Boolean) {
        requireView().findViewById<Button>(R.id.replayButton).isEnabled = status
    }

    /**
     * Only stores the flag; it has an effect only if initAdapter runs after this call.
     */
    fun placeholder(status: Boolean) {
        isPlaceholder = status
    }

    /**
     * Uses requireView, so it must run after the view exists, as it does from onViewCreated.
     */
    fun initAdapter() {
        val gridLayoutManager = GridLayoutManager(
            activity,
            3,
            GridLayoutManager.VERTICAL, false
        )

        // View types 0 and 6 span the full row, 1 and 5 take a single column.
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            // With three columns, a span of 3 fills a whole row and a span of 1 fills a third, so
            // three sub-header or item cells share one row.
            override fun getSpanSize(position: Int): Int {
                return when (resultAdapter.getItemViewType(position)) {
                    ResultAdapter.TYPE_HEADER -> 3
                    ResultAdapter.TYPE_IMAGE_HEADER -> 3
                    ResultAdapter.TYPE_SUB_HEADER -> 1
                    ResultAdapter.TYPE_ITEM -> 1
                    else -> -1
                }
            }
        }

        requireView().findViewById<RecyclerView>(R.id.resultRecyclerView).layoutManager =
            gridLayoutManager
        requireView().findViewById<RecyclerView>(R.id.resultRecyclerView)
            .addItemDecoration(DividerDecoration(activity!!, Color.BLACK, 0.5f))

        // The span lookup above reads resultAdapter lazily during layout, so creating the adapter
        // after assigning the layout manager still works.
        resultAdapter = ResultAdapter("4d", parentActivity.applicationContext)

        // The placeholder flag wins over isLive: a placeholder fragment always shows the empty
        // list, whatever isLive holds.
        when (isPlaceholder) {
            true -> {
                resultAdapter.resultList = parentActivity.empty4dList
                requireView().findViewById<RecyclerView>(R.id.resultRecyclerView).isNestedScrollingEnabled =
                    false
                requireView().findViewById<RecyclerView>(R.id.resultRecyclerView).adapter =
                    resultAdapter
            }
            false -> {
                when (isLive) {
                    true -> {
                        resultAdapter.resultList = parentActivity.live4dList
                    }
                    false -> {
                        // Runs before the replay list is handed to the adapter, so the rewritten
                        // prize values are what gets displayed.
                        removeSpecialForRunner()
                        resultAdapter.resultList = parentActivity.replay4dList
                    }
                }

            }
        }
        requireView().findViewById<RecyclerView>(R.id.resultRecyclerView).isNestedScrollingEnabled =
            false
        requireView().findViewById<RecyclerView>(R.id.resultRecyclerView).adapter = resultAdapter
        // doBindService is called here only when the jackpot and 5D fragments have also set their
        // ready flags.
        parentActivity.resultFragmentReady = true
        if (parentActivity.jackpotFragmentReady && parentActivity.fiveDFragmentReady) {
            parentActivity.doBindService()
        }
    }

    /**
     * Rewrites the replay list in place. For each non-empty prize it finds the last entry whose
     * value equals that prize and replaces the value with the prize's first character plus "
     * ----". For example, a first prize of "1234" turns a matching "1234" entry into "1 ----". A
     * second call leaves that entry alone, because it no longer equals the prize.
     */
    fun removeSpecialForRunner() {
        if (parentActivity.resultResponse.fourD.firstPrize.isNotEmpty()) {
            val li: ListIterator<ResultListObject> =
                parentActivity.replay4dList.listIterator(parentActivity.replay4dList.size)
            // Iterate in reverse.
            var targetIndex = -1
            while (li.hasPrevious()) {
                if (li.previous()
                        .value == parentActivity.resultResponse.fourD.firstPrize
                ) {
                    // After previous() returns the element at index i, nextIndex() is i. So with a
                    // list of size 5 and a match at index 3, targetIndex becomes 3.
                    targetIndex = li.nextIndex()
                    break
                }
            }

            if (targetIndex != -1) {
                parentActivity.replay4dList[targetIndex].value =
                    "${parentActivity.resultResponse.fourD.firstPrize[0]} ----"
            }
        }

        if (parentActivity.resultResponse.fourD.secondPrize.isNotEmpty()) {
            val li: ListIterator<ResultListObject> =
                parentActivity.replay4dList.listIterator(parentActivity.replay4dList.size)
            // Iterate in reverse.
            var targetIndex = -1
            while (li.hasPrevious()) {
                if (li.previous()
                        .value == parentActivity.resultResponse.fourD.secondPrize
                ) {
                    targetIndex = li.nextIndex()
                    break
                }
            }

            if (targetIndex != -1) {
                parentActivity.replay4dList[targetIndex].value =
                    "${parentActivity.resultResponse.fourD.secondPrize[0]} ----"
            }
        }

        if (parentActivity.resultResponse.fourD.thirdPrize.isNotEmpty()) {
            val li: ListIterator<ResultListObject> =
                parentActivity.replay4dList.listIterator(parentActivity.replay4dList.size)
            // Iterate in reverse.
            var targetIndex = -1
            while (li.hasPrevious()) {
                if (li.previous()
                        .value == parentActivity.resultResponse.fourD.thirdPrize
                ) {
                    targetIndex = li.nextIndex()
                    break
                }
            }

            if (targetIndex != -1) {
                parentActivity.replay4dList[targetIndex].value =
                    "${parentActivity.resultResponse.fourD.thirdPrize[0]} ----"
            }
        }
    }

    /**
     * Requires initAdapter to have run first, or the lateinit resultAdapter throws
     * UninitializedPropertyAccessException.
     */
    fun live() {
        isLive = true
        resultAdapter.resultList = parentActivity.live4dList
        resultAdapter.notifyDataSetChanged()
    }

    companion object {
        fun newInstance(): VietnamFragment {
            return VietnamFragment()
        }

        /**
         * Sets the flag on the new instance before any view exists, so initAdapter picks the empty
         * list.
         */
        fun newInstance(isPlaceholder: Boolean): VietnamFragment {
            val instance = VietnamFragment()
            instance.isPlaceholder = isPlaceholder
            return instance
        }
    }
}
