/*
 * Holds the pages of a ViewPager for a series of draw animations and moves between them as each
 * stage ends or a live update arrives. Pages are kept in mFragmentList in the order they are
 * added. Every routing method casts by a fixed index, so the list must hold
 * VietnamShufflerABCFragment, VietnamShuffler4DFragment, VietnamShuffler5DFragment,
 * VietnamShuffler6DFragment and VietnamShuffler13ABCFragment at indexes 0 to 4. Completion
 * callbacks chain the stages, while onLive picks the page from a LiveResult's game name and prize
 * selection.
 */
package com.welveza.ml.adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.airbnb.lottie.LottieAnimationView
import com.welveza.ml.R
import com.welveza.ml.VietnamShuffler13ABCFragment
import com.welveza.ml.VietnamShuffler4DFragment
import com.welveza.ml.VietnamShuffler5DFragment
import com.welveza.ml.VietnamShuffler6DFragment
import com.welveza.ml.VietnamShufflerABCFragment
import com.welveza.ml.classes.BaseFragment
import com.welveza.ml.classes.On4DDoneListener
import com.welveza.ml.classes.On5DDoneListener
import com.welveza.ml.models.LiveResult

class VietnamShufflerPagerAdapter(var fragmentManager: FragmentManager, pager: ViewPager) :
    FragmentPagerAdapter(fragmentManager), On4DDoneListener,
    On5DDoneListener {
    /**
     * getItem and getCount read this list directly, so the order of addFragment calls fixes each
     * page's position; a wrong type at an index throws ClassCastException on the cast.
     */
    var mFragmentList: MutableList<Fragment> = ArrayList()
    /**
     * Used only to switch the visible page before a page is told to animate.
     */
    private var viewPager: ViewPager = pager

    override fun getItem(position: Int): Fragment {
        return mFragmentList[position];
    }

    fun addFragment(fragment: Fragment) {
        mFragmentList.add(fragment);
    }

    /**
     * Starts the 4D page's video without changing the visible page.
     */
    fun onABCDoneReceived(){
        var sd = mFragmentList[1] as VietnamShuffler4DFragment
        (mFragmentList[1] as VietnamShuffler4DFragment).playVideo()
    }

    fun onABCFinishReceived(abc: List<String>, result: String, prize: String, progress: Int){
        // An ABC stage finishing hands its results to the 13ABC page at index 4 and scrolls there.
        viewPager?.setCurrentItem(4,true)
        (mFragmentList[4] as VietnamShuffler13ABCFragment).on4DDoneReceived(abc,result,prize,progress)
    }

    /**
     * Forwards a 4D result to the ABC page at index 0 without moving the pager.
     */
    override fun on4DDoneReceived(
        abc: List<String>,
        result: String,
        prize: String,
        progress: Int
    ) {
        (mFragmentList[0] as VietnamShufflerABCFragment).on4DDoneReceived(abc,result,prize,progress)
    }

    fun on4DFinishReceived() {
        // After 4D finishes, the pager moves to the 5D page and starts its video.
        viewPager?.setCurrentItem(2,true)
        (mFragmentList[2] as VietnamShuffler5DFragment).startVideo()
    }

    override fun on5DDoneReceived() {
        // After 5D is done, the pager moves on to the 6D page.
        viewPager?.setCurrentItem(3,true)
        (mFragmentList[3] as VietnamShuffler6DFragment).startVideo()
    }

    override fun getCount(): Int {
        return mFragmentList.size
    }

    fun clear(){
        // On an empty list the range 0..-1 is empty, so nothing is called. Each page must be a
        // BaseFragment and is told to end before the list drops it.
        for (i in 0..mFragmentList.size-1){
            (mFragmentList[i] as BaseFragment).fragmentSuicide()
        }
        mFragmentList.clear()
        // Makes the pager re-read getCount, which is now 0.
        notifyDataSetChanged()
    }

    // Routes a live draw update to the page of its game.
    fun onLive(
    liveResult: LiveResult, progress: Int, state: Int
    ) {
        // storedResult.fourD must be non-null for every game, because it is read before the game
        // name is checked.
        var abcList = liveResult.storedResult.fourD!!.sequence.toList()
        if(liveResult.gameName.equals("4D")){

            var prizeName = ""

            // A selection outside these five keeps the empty label.
            when (liveResult.selection) {
                "first_prize" -> {
                    prizeName = "First Prize"
                }
                "second_prize" -> {
                    prizeName = "Second Prize"
                }
                "third_prize" -> {
                    prizeName = "Third Prize"
                }
                "consolation_prize" -> {
                    prizeName = "Consolation Prize"
                }
                "special_prize"-> {
                    prizeName = "Special Prize"
                }
            }

            // The top three prizes go to the 13ABC page. Every other 4D selection is handled by
            // state instead.
            if(liveResult.selection=="first_prize"||liveResult.selection=="second_prize"||liveResult.selection=="third_prize"){
                
                // abcList is reset to the prizes drawn before this one. Third prize gives an empty
                // list, second gives [thirdPrize[0]], and first gives [thirdPrize[0],
                // secondPrize[0]]. Each branch also blanks the 4D page's five text fields.
                if(liveResult.selection=="third_prize"){
                    abcList = mutableListOf()
                    (mFragmentList[1] as VietnamShuffler4DFragment).updateText("","","","","")
                }else if(liveResult.selection=="second_prize"){
                    abcList= mutableListOf(
                        liveResult.storedResult.fourD!!.thirdPrize[0].toString()
                    )
                    (mFragmentList[1] as VietnamShuffler4DFragment).updateText("","","","","")
                }else if(liveResult.selection=="first_prize"){
                    abcList= mutableListOf(
                        liveResult.storedResult.fourD!!.thirdPrize[0].toString(),
                        liveResult.storedResult.fourD!!.secondPrize[0].toString()
                    )
                    (mFragmentList[1] as VietnamShuffler4DFragment).updateText("","","","","")
                }
                var type = progress
                viewPager?.setCurrentItem(4,true)
                (mFragmentList[4] as VietnamShuffler13ABCFragment).on4DDoneReceived(abcList,liveResult.data,prizeName,type)
            }else{
                // State 0 plays the 4D video from progress. State 1 shows the ABC page and rewinds
                // the 4D page. Any other state does nothing.
                if(state==0){
                    var type = progress
                    viewPager?.setCurrentItem(1,true)
                    (mFragmentList[1] as VietnamShuffler4DFragment).playVideo(type)
                }else if(state==1){
                    var type = progress
                    viewPager?.setCurrentItem(0,true)
                    // The 4D page's view may not exist yet, and requireView would throw without
                    // this check.
                    if((mFragmentList[1] as VietnamShuffler4DFragment).view?.findViewById<LottieAnimationView>(R.id.animationView)!=null) {
                        var lottieAnimationView =
                            (mFragmentList[1] as VietnamShuffler4DFragment).requireView()
                                .findViewById<LottieAnimationView>(R.id.animationView)
                        lottieAnimationView?.progress = 0f
                    }
                    (mFragmentList[1] as VietnamShuffler4DFragment).mMediaPlayer?.seekTo(1)
                    (mFragmentList[0] as VietnamShufflerABCFragment).on4DDoneReceived(
                        abcList,liveResult.data,prizeName,type
                    )
                }

            }
        }else if(liveResult.gameName.equals("5D")){
            var type = progress
            viewPager?.setCurrentItem(2,true)
            (mFragmentList[2] as VietnamShuffler5DFragment).playVideo(type)
        }else if(liveResult.gameName.equals("6D")){
            var type = progress
            viewPager?.setCurrentItem(3,true)
            (mFragmentList[3] as VietnamShuffler6DFragment).playVideo(type)
        }else if(liveResult.gameName.equals("jackpot")){
            // Only the first jackpot update switches the 6D page into jackpot mode and fires its
            // on6DDoneListener, which must be set. Later updates only play the video at progress.
            if(!(mFragmentList[3] as VietnamShuffler6DFragment).isJackpot()) {
                (mFragmentList[3] as VietnamShuffler6DFragment).jackpot()
                (mFragmentList[3] as VietnamShuffler6DFragment).on6DDoneListener!!.on6DDoneReceived()
            }
            viewPager?.setCurrentItem(3,true)
            (mFragmentList[3] as VietnamShuffler6DFragment).playVideo(progress)
        }
    }
}
