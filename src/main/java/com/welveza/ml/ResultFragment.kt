/*
 * Shows 4D draw results in a three-column grid whose rows come from lists owned by the hosting
 * ResultActivity. The list is picked from the placeholder and live flags, which must be set before
 * the view is built. onViewCreated builds the adapter and wires the replay and info buttons;
 * replay starts disabled and is toggled later through onUpdate. Once the adapter is attached the
 * fragment marks itself ready and asks the activity to bind its service if the jackpot and 5D
 * flags are already set. live() later swaps the adapter over to the live list.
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

class ResultFragment: Fragment(), UpdateButtonListener
{

    companion object {
        fun newInstance(): ResultFragment
        {
            return ResultFragment()
        }

        /**
         * Sets the flag before any view exists, so initAdapter shows the activity's empty list
         * instead of replay or live data.
         */
        fun newInstance(isPlaceholder: Boolean): ResultFragment
        {
            val fragment = ResultFragment()
            fragment.isPlaceholder = isPlaceholder
            return fragment
        }
    }

    // Read only inside initAdapter, so changing it through placeholder() after the view is built
    // does not change the list already shown.
    var isPlaceholder = false

    // Chooses between the live list and the masked replay list when initAdapter runs; live() also
    // sets it.
    var isLive = false

    private lateinit var parentActivity: ResultActivity

    lateinit var resultAdapter: ResultAdapter

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View?
    {
        // Throws ClassCastException if the host is not a ResultActivity; stored here because
        // onViewCreated and the click listeners use it.
        parentActivity = activity as ResultActivity

        return inflater.inflate(R.layout.fragment_result, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?)
    {
        initAdapter()

        requireView().findViewById<Button>(R.id.replayButton).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View)
            {
                (activity as ResultActivity).initIntro()
            }
        })

        requireView().findViewById<Button>(R.id.infoButton).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View)
            {
                val intent = Intent(parentActivity, JackpotInfoActivity::class.java)
                startActivity(intent)
            }
        })

        // The replay button stays off until onUpdate(true) arrives through UpdateButtonListener.
        requireView().findViewById<Button>(R.id.replayButton).isEnabled = false
    }

    // Uses requireView, so a call while the fragment has no view throws IllegalStateException.
    override fun onUpdate(status: Boolean)
    {
        requireView().findViewById<Button>(R.id.replayButton).isEnabled = status
    }

    fun placeholder(status: Boolean)
    {
        isPlaceholder = status
    }

    fun initAdapter()
    {
        val layoutManager = GridLayoutManager(activity, 3, GridLayoutManager.VERTICAL, false)
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            // Column span for each adapter view type in the 3-column grid
            override fun getSpanSize(position: Int): Int
            {
                // Reads resultAdapter, which is assigned further down; the lookup only runs during
                // layout, after the adapter is attached. A header takes the full row of 3, while
                // items take 1 each, so three share a row.
                return when (resultAdapter.getItemViewType(position))
                {
                    ResultAdapter.TYPE_HEADER -> 3
                    ResultAdapter.TYPE_SUB_HEADER -> 1
                    ResultAdapter.TYPE_ITEM -> 1
                    ResultAdapter.TYPE_IMAGE_HEADER -> 3
                    else -> -1
                }
            }
        }

        requireView().findViewById<RecyclerView>(R.id.resultRecyclerView).layoutManager =
            layoutManager
        requireView().findViewById<RecyclerView>(R.id.resultRecyclerView)
            .addItemDecoration(DividerDecoration(activity!!, Color.BLACK, 0.5f))

        // A new adapter is built on each call, and the list is attached to it below.
        resultAdapter = ResultAdapter("4d", parentActivity.applicationContext)

        if(!isPlaceholder)
        {
            if(!isLive)
            {
                // Masking runs before the replay list is handed over, so the adapter shows the
                // masked values.
                removeSpecialForRunner()
                resultAdapter.setResultList(parentActivity.replay4dList)
            } else
            {
                resultAdapter.setResultList(parentActivity.live4dList)
            }
        } else
        {
            resultAdapter.setResultList(parentActivity.empty4dList)
            requireView().findViewById<RecyclerView>(R.id.resultRecyclerView).isNestedScrollingEnabled =
                false
            requireView().findViewById<RecyclerView>(R.id.resultRecyclerView).adapter =
                resultAdapter
        }
        requireView().findViewById<RecyclerView>(R.id.resultRecyclerView).isNestedScrollingEnabled =
            false
        requireView().findViewById<RecyclerView>(R.id.resultRecyclerView).adapter = resultAdapter

        // The service is bound only when this, jackpotFragmentReady and fiveDFragmentReady are all
        // true at this moment.
        parentActivity.resultFragmentReady = true
        if(parentActivity.jackpotFragmentReady)
        {
            if(parentActivity.fiveDFragmentReady)
            {
                parentActivity.doBindService()
            }
        }
    }

    // Masks the last matching entry of each top prize in the replay list, keeping only its first digit
    fun removeSpecialForRunner()
    {
        // Needs resultResponse, fourD and firstPrize to be non-null; otherwise the !! throws
        // NullPointerException. An empty prize skips the masking.
        if(parentActivity.resultResponse?.fourD?.firstPrize?.isNotEmpty()!!)
        {
            // The iterator starts past the last element and walks backwards, so the last entry
            // matching the prize is the one found.
            val eleList = parentActivity.replay4dList.listIterator(parentActivity.replay4dList.size)
            var index = -1
            while(eleList.hasPrevious())
            {
                val ele = eleList.previous()
                if(ele.value == parentActivity.resultResponse?.fourD!!.firstPrize)
                {
                    // After previous(), nextIndex() is the position of the element just returned;
                    // in a list of 10 with a match at position 7, it is 7.
                    index = eleList.nextIndex()
                    break
                }
            }
            if(index != -1)
            {
                // For example, a first prize of "1234" becomes "1 ----". Only the first matching
                // entry from the end changes.
                parentActivity.replay4dList[index].value =
                    "${parentActivity.resultResponse?.fourD!!.firstPrize[0]} ----"
            }
        }

        // Same backward search and masking for the second prize, with the same non-null
        // requirement.
        if(parentActivity.resultResponse?.fourD?.secondPrize?.isNotEmpty()!!)
        {
            val eleList = parentActivity.replay4dList.listIterator(parentActivity.replay4dList.size)
            var index = -1
            while(eleList.hasPrevious())
            {
                val ele = eleList.previous()
                if(ele.value == parentActivity.resultResponse?.fourD!!.secondPrize)
                {
                    index = eleList.nextIndex()
                    break
                }
            }
            if(index != -1)
            {
                parentActivity.replay4dList[index].value =
                    "${parentActivity.resultResponse?.fourD!!.secondPrize[0]} ----"
            }
        }
        // Same again for the third prize.
        if(parentActivity.resultResponse?.fourD?.thirdPrize?.isNotEmpty()!!)
        {
            val eleList = parentActivity.replay4dList.listIterator(parentActivity.replay4dList.size)
            var index = -1
            while(eleList.hasPrevious())
            {
                val ele = eleList.previous()
                if(ele.value == parentActivity.resultResponse?.fourD!!.thirdPrize)
                {
                    index = eleList.nextIndex()
                    break
                }
            }
            if(index != -1)
            {
                parentActivity.replay4dList[index].value =
                    "${parentActivity.resultResponse?.fourD!!.thirdPrize[0]} ----"
            }
        }
    }

    // Needs resultAdapter to exist, so it must come after onViewCreated; otherwise Kotlin throws
    // UninitializedPropertyAccessException. notifyDataSetChanged redraws every row.
    fun live()
    {
        isLive = true
        resultAdapter.setResultList(parentActivity.live4dList)
        resultAdapter.notifyDataSetChanged()
    }
}
