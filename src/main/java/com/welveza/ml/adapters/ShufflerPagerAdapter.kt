/*
 * Keeps the draw-shuffler pages of a ViewPager in a list and routes live draw events and page
 * callbacks between them by fixed list position: 0 is the ABC page, 1 the 4D page, 2 the 5D page,
 * 3 the 6D page and 4 the 13ABC page. onLive picks a page from the game name, the prize selection
 * and the state. It then moves the pager there and either starts playback or hands over the drawn
 * digits. The done and finish callbacks chain the pages together. Every route casts a fixed index,
 * so pages must be added in that order before any event arrives.
 */
package com.welveza.ml.adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.airbnb.lottie.LottieAnimationView
import com.welveza.ml.R
import com.welveza.ml.Shuffler13ABCFragment
import com.welveza.ml.Shuffler4DFragment
import com.welveza.ml.Shuffler5DFragment
import com.welveza.ml.Shuffler6DFragment
import com.welveza.ml.ShufflerABCFragment
import com.welveza.ml.classes.BaseFragment
import com.welveza.ml.classes.On4DDoneListener
import com.welveza.ml.classes.On5DDoneListener
import com.welveza.ml.models.LiveResult

class ShufflerPagerAdapter(fragmentManager: FragmentManager, pager: ViewPager): FragmentPagerAdapter(fragmentManager), On4DDoneListener, On5DDoneListener {
    /**
     * The order of this list fixes which page each routing method casts to, and getItem and
     * getCount read it directly.
     */
    var mFragmentList = mutableListOf<Fragment>()
    var fragmentManager: FragmentManager
    private var viewPager: ViewPager = pager
    override fun getItem(position: Int): Fragment {
        return mFragmentList[position]!!
    }

    override fun getCount(): Int {
        return mFragmentList.size
    }

    /**
     * Pages are appended in call order, so they must be added as ABC, 4D, 5D, 6D, 13ABC.
     */
    fun addFragment(fragment: Fragment){
        mFragmentList.add(fragment)
    }



    /**
     * Replays the video on the 4D page at index 1 once the ABC page reports it is done.
     */
    fun onABCDoneReceived() {
        val fragment = mFragmentList[1] as Shuffler4DFragment?
        (mFragmentList[1] as Shuffler4DFragment?)!!.playVideo()
    }

    /**
     * Moves to the 13ABC page and passes it the digits, result, prize label and progress.
     */
    fun onABCFinishReceived(abc: List<String>, result: String, prize: String, progress: Int) {
        viewPager.setCurrentItem(4, true)
        (mFragmentList[4] as Shuffler13ABCFragment?)!!.on4DDoneReceived(abc, result, prize, progress)
    }

    /**
     * Forwards the 4D page's result to the ABC page at index 0.
     */
    override fun on4DDoneReceived(abc: List<String>, result: String, prize: String, progress: Int) {
        (mFragmentList[0] as ShufflerABCFragment?)!!.on4DDoneReceived(abc, result, prize, progress)
    }

    /**
     * The end of the 4D sequence advances the pager to the 5D page and starts its video.
     */
    fun on4DFinishReceived() {
        viewPager.setCurrentItem(2, true)
        (mFragmentList[2] as Shuffler5DFragment?)!!.startVideo()
    }

    override fun on5DDoneReceived() {
        viewPager.setCurrentItem(3, true)
        (mFragmentList[3] as Shuffler6DFragment?)!!.startVideo()
    }

    fun clear() {
        // Each page must be a BaseFragment, or the cast throws. Pages are torn down before the
        // list is emptied, then the pager is notified so it drops them.
        for (f in mFragmentList) (f as BaseFragment).fragmentSuicide()
        mFragmentList.clear()
        notifyDataSetChanged()
    }

    init {
        this.fragmentManager = fragmentManager
    }

    fun onLive(liveResult: LiveResult, progress: Int, state: Int) {
        // This is the default digit list, still used for special and consolation prizes and for
        // state 1.
        var abc: List<String> = liveResult.storedResult.fourD.sequence.toList()
        if (liveResult!!.gameName == "4D") {
            var prize = ""
            // A selection not listed here leaves the prize label empty.
            when (liveResult!!.selection) {
                "first_prize" -> prize = "First Prize"
                "second_prize" -> prize = "Second Prize"
                "third_prize" -> prize = "Third Prize"
                "special_prize" -> prize = "Special Prize"
                "consolation_prize" -> prize = "Consolation Prize"
            }
            // Top three prizes are drawn on the 13ABC page, seeded with the first digits already drawn
            if (liveResult!!.selection == "first_prize" || liveResult!!.selection == "second_prize" || liveResult!!.selection == "third_prize") {
                // Seeds the 13ABC page with the digits of the prizes already drawn. Third prize
                // starts empty, second prize gets thirdPrize[0], and first prize gets
                // thirdPrize[0] and secondPrize[0]. Each branch also blanks the 4D page's text.
                if (liveResult!!.selection == "third_prize") {
                    abc = ArrayList()
                    (mFragmentList[1] as Shuffler4DFragment?)!!.updateText("", "", "", "", "")
                } else if (liveResult!!.selection == "second_prize") {
                    abc = mutableListOf(liveResult!!.storedResult!!.fourD.thirdPrize[0].toString())
                    (mFragmentList[1] as Shuffler4DFragment?)!!.updateText("", "", "", "", "")
                } else if (liveResult!!.selection == "first_prize") {
                    abc = mutableListOf(
                        liveResult!!.storedResult!!.fourD.thirdPrize[0].toString(),
                        liveResult!!.storedResult!!.fourD.secondPrize[0].toString()
                    )
                    (mFragmentList[1] as Shuffler4DFragment?)!!.updateText("", "", "", "", "")
                }
                // All three top prizes go to index 4 with liveResult.data as the result.
                viewPager.setCurrentItem(4, true)
                (mFragmentList[4] as Shuffler13ABCFragment?)!!.on4DDoneReceived(
                    abc,
                    liveResult!!.data,
                    prize,
                    progress
                )
            } else {
                // state 0 plays the 4D video, state 1 shows the ABC page and rewinds the 4D page
                if(state == 0) {
                    // State 0 shows the 4D page and plays its video from the given progress;
                    // states other than 0 and 1 do nothing.
                    viewPager.setCurrentItem(1, true)
                    (mFragmentList[1] as Shuffler4DFragment?)!!.playVideo(progress)
                }else if(state == 1) {
                    viewPager.setCurrentItem(0, true)
                    // view!! throws if the 4D page has no view yet. Its animation is reset only
                    // when found, and its player is rewound before the ABC page receives the
                    // digits.
                    if((mFragmentList[1] as Shuffler4DFragment?)!!.view!!.findViewById<LottieAnimationView>(R.id.animationView) != null){
                        (mFragmentList[1] as Shuffler4DFragment?)!!.view!!.findViewById<LottieAnimationView>(R.id.animationView)!!.progress = 0.0f;
                    }
                    (mFragmentList[1] as Shuffler4DFragment?)!!.mMediaPlayer.seekTo(1)
                    (mFragmentList[0] as ShufflerABCFragment?)!!.on4DDoneReceived(abc, liveResult.data, prize, progress)
                }
            }
        } else if(liveResult.gameName == "5D") {
            // 5D draws show index 2 and play from the given progress.
            viewPager.setCurrentItem(2, true)
            (mFragmentList[2] as Shuffler5DFragment?)!!.playVideo(progress)
        } else if(liveResult.gameName == "6D") {
            viewPager.setCurrentItem(3, true)
            (mFragmentList[3] as Shuffler6DFragment?)!!.playVideo(progress)
        } else if(liveResult.gameName == "jackpot" ){
            // The 6D page is switched to jackpot mode only once, which fires its done listener;
            // that listener must be set or this throws. Playback at index 3 follows either way.
            if(!(mFragmentList[3] as Shuffler6DFragment?)!!.isJackpot()){
                (mFragmentList[3] as Shuffler6DFragment?)!!.jackpot()
                (mFragmentList[3] as Shuffler6DFragment?)!!.on6DDoneListener!!.on6DDoneReceived()
            }
            viewPager.setCurrentItem(3, true)
            (mFragmentList[3] as Shuffler6DFragment?)!!.playVideo(progress)
        }
    }
}
