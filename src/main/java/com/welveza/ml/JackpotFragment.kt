/*
 * Shows one set of jackpot results in a three-column grid inside a ResultActivity, which owns the
 * result lists, the current date and the readiness flags this fragment reads and writes. Once the
 * view exists, initAdapter picks a list in this order: placeholder first, then live, then replay.
 * Replay mode masks the prize numbers in the shared replay list before showing it. The activity
 * can later switch the fragment to live data through live() and turn the replay button on or off
 * through onUpdate.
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

class JackpotFragment : Fragment(), UpdateButtonListener {
    /**
     * Set in onCreateView by casting the host activity, so this fragment only works when it is
     * attached to a ResultActivity.
     */
    private lateinit var parentActivity : ResultActivity

    private var isLive : Boolean = false
    private var isPlaceholder : Boolean = false

    lateinit var resultAdapter : ResultAdapter

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        parentActivity = activity as ResultActivity
        return inflater.inflate(R.layout.fragment_jackpot, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // initAdapter calls requireView, so it has to run here and not in onCreateView, where the
        // view does not exist yet.
        initAdapter()

        requireView().findViewById<Button>(R.id.replayButton).setOnClickListener {
            (activity as ResultActivity).initIntro()
        }

        requireView().findViewById<Button>(R.id.infoButton).setOnClickListener {
            val intent = Intent(parentActivity, JackpotInfoActivity::class.java)
            startActivity(intent)
        }

        // Replay is only available when the activity's current date is not today.
        requireView().findViewById<Button>(R.id.replayButton).isEnabled =
            !DateUtils.isToday(parentActivity.currentDate.time)
    }

    override fun onUpdate(status: Boolean) {
        requireView().findViewById<Button>(R.id.replayButton).isEnabled = status
    }

    companion object {
        fun newInstance() = JackpotFragment()

        /**
         * The flag set here is read once, when initAdapter runs after the view is created.
         */
        fun newInstance(isPlaceholder : Boolean) =
            JackpotFragment().apply {
                this.isPlaceholder = isPlaceholder
            }
    }

    /**
     * The flag only has an effect if it is set before initAdapter runs; after that, the list is
     * not rebuilt.
     */
    fun placeholder(status : Boolean){
        isPlaceholder = status
    }

    fun initAdapter(){

        val gridLayoutManager = GridLayoutManager(activity, 3,
            GridLayoutManager.VERTICAL, false)
        // resultAdapter is read lazily, when the grid lays out its items, and is assigned further
        // down before the adapter is attached. A header takes all 3 columns, so a header plus six
        // items fills three rows.
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return when (resultAdapter.getItemViewType(position)) {
                    ResultAdapter.TYPE_HEADER -> 3
                    ResultAdapter.TYPE_SUB_HEADER,
                    ResultAdapter.TYPE_ITEM -> 1
                    else -> -1
                }
            }
        }

        val resultRecyclerView = requireView().findViewById<RecyclerView>(R.id.resultRecyclerView)

        resultRecyclerView.apply {
            layoutManager = gridLayoutManager
        }

        requireView().findViewById<RecyclerView>(R.id.resultRecyclerView).addItemDecoration(
            DividerDecoration(
                activity!!,
                Color.BLACK,
                0.5F
            )
        )

        resultAdapter = ResultAdapter("jackpot", parentActivity.applicationContext)

        when {
            isPlaceholder -> {
                resultAdapter.setResultList(parentActivity.emptyJackpotList)
            }

            isLive -> {
                resultAdapter.setLive(true)
                resultAdapter.setResultList(parentActivity.liveJackpotList)
            }

            // Replay
            else -> {
                var indexFirst = -1
                // The search runs backwards from the end, so only the last entry matching each
                // prize is masked. For example, if the first prize matches entries 2 and 7, entry
                // 7 becomes "------". The edits change the activity's list in place.
                for ((index,element) in parentActivity.replayJackpotList.withIndex().reversed()){
                    if(element.value == parentActivity.resultResponse.jackpot.firstPrize){
                        indexFirst = index
                        break
                    }
                }
                if(indexFirst != -1) {
                    parentActivity.replayJackpotList[indexFirst].value = "------"
                }

                var indexSecond = -1
                for ((index,element) in parentActivity.replayJackpotList.withIndex().reversed()){
                    if(element.value == parentActivity.resultResponse.jackpot.secondPrize){
                        indexSecond = index
                        break
                    }
                }
                if(indexSecond != -1) {
                    parentActivity.replayJackpotList[indexSecond].value = "------"
                }

                var indexThird = -1
                for ((index,element) in parentActivity.replayJackpotList.withIndex().reversed()){
                    if(element.value == parentActivity.resultResponse.jackpot.thirdPrize){
                        indexThird = index
                        break
                    }
                }
                if(indexThird != -1) {
                    parentActivity.replayJackpotList[indexThird].value = "------"
                }

                resultAdapter.setLive(false)
                resultAdapter.setResultList(parentActivity.replayJackpotList)
            }
        }

        requireView().findViewById<RecyclerView>(R.id.resultRecyclerView).isNestedScrollingEnabled = false

        requireView().findViewById<RecyclerView>(R.id.resultRecyclerView).adapter = resultAdapter

        // The service is bound only when this fragment finds the other two ready flags already
        // set, so whichever of the three fragments finishes last is the one that starts the
        // binding.
        parentActivity.jackpotFragmentReady = true

        if(parentActivity.resultFragmentReady && parentActivity.fiveDFragmentReady){
            parentActivity.doBindService()
        }
    }

    /**
     * This needs initAdapter to have run first; otherwise resultAdapter is still uninitialised and
     * reading it throws.
     */
    fun live(){
        isLive = true
        resultAdapter.setLive(true)
        resultAdapter.setResultList(parentActivity.liveJackpotList)
        resultAdapter.notifyDataSetChanged()
    }

}
