/*
 * Shows jackpot draw results in a three-column grid inside VietnamActivity, picking a placeholder,
 * replay or live list held by that activity. onCreateView captures the host, then onViewCreated
 * builds the adapter and wires the replay and info buttons, and onUpdate lets the host toggle
 * replay. Before a replay, the last entry matching each of the three prizes is masked. After the
 * grid is set up, the fragment flags itself ready and starts the activity's service binding once
 * the other two fragments are ready too, and live() later swaps in the live list.
 */
package com.welveza.ml

import android.content.Intent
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

import com.welveza.ml.adapters.ResultAdapter
import com.welveza.ml.classes.DividerDecoration
import com.welveza.ml.classes.UpdateButtonListener

class VietnamJackpotFragment : Fragment(), UpdateButtonListener {
    lateinit var resultAdapter: ResultAdapter
    private lateinit var parentActivity: VietnamActivity
    /**
     * Stays false until live() is called; initAdapter reads it to choose between the replay and
     * live lists.
     */
    private var isLive: Boolean = false
    /**
     * Set by newInstance(Boolean) or placeholder(), but only read in initAdapter, so a later
     * change has no effect until the view is rebuilt.
     */
    private var isPlaceholder: Boolean = false

    fun placeholder(status: Boolean) {
        isPlaceholder = status
    }

    companion object {
        fun newInstance() = VietnamJackpotFragment()
        fun newInstance(isPlaceholder: Boolean): VietnamJackpotFragment {
            val fragment = VietnamJackpotFragment()
            fragment.isPlaceholder = isPlaceholder
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Throws ClassCastException under any other host activity; the lists, ready flags and date
        // used below all come from this reference.
        parentActivity = activity as VietnamActivity
        return inflater.inflate(R.layout.fragment_jackpot, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        initAdapter()

        //Setup listener for Replay Button
        requireView().findViewById<Button>(R.id.replayButton).setOnClickListener {
            //Detect current activity and call its initIntro
            (activity as VietnamActivity).initIntro()
        }

        //Action listener for the info jackpot button
        requireView().findViewById<Button>(R.id.infoButton).setOnClickListener {
            val intent = Intent(parentActivity, VietnamJackpotInfoActivity::class.java)
            startActivity(intent)
        }

        // Replay starts disabled when the activity's currentDate falls on today and enabled for
        // any earlier date.
        requireView().findViewById<Button>(R.id.replayButton).isEnabled =
            !DateUtils.isToday(parentActivity.currentDate.time)
    }

    /**
     * Uses requireView, so a call while the fragment has no view throws IllegalStateException.
     */
    override fun onUpdate(status: Boolean) {
        //Control the status of replay button
        requireView().findViewById<Button>(R.id.replayButton).isEnabled = status
    }

    fun initAdapter() {
        val layoutManager = GridLayoutManager(activity, 3, GridLayoutManager.VERTICAL, false)
        // A header fills all three columns, while sub-headers and items take one column each, so
        // three of them share a row.
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return when (resultAdapter.getItemViewType(position)) {
                    ResultAdapter.TYPE_HEADER -> 3
                    ResultAdapter.TYPE_SUB_HEADER -> 1
                    ResultAdapter.TYPE_ITEM -> 1
                    else -> -1
                }
            }
        }

        //Define the layout of the results using the adapter
        requireView().findViewById<RecyclerView>(R.id.resultRecyclerView).layoutManager = layoutManager
        requireView().findViewById<RecyclerView>(R.id.resultRecyclerView).addItemDecoration(
            DividerDecoration(
                activity!!,
                Color.BLACK,
                0.50f
            )
        )

        resultAdapter = ResultAdapter("jackpot", parentActivity.applicationContext)

        if (!isPlaceholder) {
            if (!isLive) {
                //Mask the last occurrence of each prize value in the replay list
                var indexFirst = -1

                // The iterator starts past the end and walks backward, so the first match is the
                // last occurrence; after previous() returns it, nextIndex() is its index, e.g. a
                // match at index 3 of five items gives 3.
                val findFirst = parentActivity.replayJackpotList.listIterator(parentActivity.replayJackpotList.size)
                while (findFirst.hasPrevious()) {
                    val item = findFirst.previous()
                    if (item.value == parentActivity.resultResponse.jackpot.firstPrize) {
                        indexFirst = findFirst.nextIndex()
                        break
                    }
                }
                if (indexFirst != -1) {
                    // This changes the activity's shared list in place, so running initAdapter
                    // again masks the next earlier entry with the same value.
                    parentActivity.replayJackpotList.get(indexFirst).value = "------"
                }

                var indexSecond = -1
                val findSecond = parentActivity.replayJackpotList.listIterator(parentActivity.replayJackpotList.size)
                while (findSecond.hasPrevious()) {
                    val item = findSecond.previous()
                    if (item.value == parentActivity.resultResponse.jackpot.secondPrize) {
                        indexSecond = findSecond.nextIndex()
                        break
                    }
                }
                if (indexSecond != -1) {
                    parentActivity.replayJackpotList.get(indexSecond).value = "------"
                }

                var indexThird = -1
                val findThird = parentActivity.replayJackpotList.listIterator(parentActivity.replayJackpotList.size)
                while (findThird.hasPrevious()) {
                    val item = findThird.previous()
                    if (item.value == parentActivity.resultResponse.jackpot.thirdPrize) {
                        indexThird = findThird.nextIndex()
                        break
                    }
                }
                if (indexThird != -1) {
                    parentActivity.replayJackpotList.get(indexThird).value = "------"
                }

                resultAdapter.setLive(false)
                // Replay mode gets the masked list, so those three prize slots show dashes.
                resultAdapter.setResultList(parentActivity.replayJackpotList)
            } else {
                //Prepare the live version for spin and prepare to run
                resultAdapter.setLive(true)
                resultAdapter.setResultList(parentActivity.liveJackpotList)
            }
        } else {
            // Placeholder mode ignores isLive and never calls setLive.
            resultAdapter.setResultList(parentActivity.emptyJackpotList)
        }

        //Disable nested scrolling
        requireView().findViewById<RecyclerView>(R.id.resultRecyclerView).isNestedScrollingEnabled = false
        requireView().findViewById<RecyclerView>(R.id.resultRecyclerView).adapter = resultAdapter

        //Mark this fragment ready and bind the service once all fragments are ready
        parentActivity.jackpotFragmentReady = true
        // Whichever of the three fragments becomes ready last is the one that calls doBindService.
        if (parentActivity.resultFragmentReady) {
            if (parentActivity.fiveDFragmentReady) {
                parentActivity.doBindService()
            }
        }
    }

    /**
     * Needs initAdapter to have run first because resultAdapter is lateinit; notifyDataSetChanged
     * then redraws the whole grid with the live list.
     */
    fun live() {
        isLive = true
        resultAdapter.setLive(true)
        resultAdapter.setResultList(parentActivity.liveJackpotList)
        resultAdapter.notifyDataSetChanged()
    }
}
