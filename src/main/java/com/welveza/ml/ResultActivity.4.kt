package com.welveza.ml

import android.os.Handler
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.TextDelegate
import com.welveza.ml.adapters.ShufflerPagerAdapter
import com.welveza.ml.adapters.ViewPagerAdapter
import com.welveza.ml.classes.CustomViewPager
import com.welveza.ml.classes.On4DDoneListener
import com.welveza.ml.classes.On5DDoneListener
import com.welveza.ml.classes.On6DDoneListener
import com.welveza.ml.classes.OnFragmentFinishLoad
import com.welveza.ml.http.HttpManager
import com.welveza.ml.models.LiveResult
import com.welveza.ml.models.LottoResult
import com.welveza.ml.models.ResultListObject
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Live result
 */

class ResultActivity : AppCompatActivity(), On4DDoneListener, On5DDoneListener, On6DDoneListener,
    OnFragmentFinishLoad {

    internal lateinit var shufflerPagerAdapter: ShufflerPagerAdapter
    internal var isLive = false
    private val displayMetrics = DisplayMetrics()
    private var countLoaded = 0
    private var isReady = false
    private lateinit var textDelegate: TextDelegate
    /**
     * Locale.UK keeps the request date as eight ASCII digits, year then month then day, whatever
     * the device locale.
     */
    private val apiDateFormat = SimpleDateFormat("yyyyMMdd", Locale.UK)
    internal var gameName = ""

    var empty4dList: MutableList<ResultListObject> = ArrayList()
    var replay4dList: MutableList<ResultListObject> = ArrayList()
    var live4dList: MutableList<ResultListObject> = ArrayList()
    var empty5d6dList: MutableList<ResultListObject> = ArrayList()
    var replay5d6dList: MutableList<ResultListObject> = ArrayList()
    var live5d6dList: MutableList<ResultListObject> = ArrayList()
    var emptyJackpotList: MutableList<ResultListObject> = ArrayList()
    var replayJackpotList: MutableList<ResultListObject> = ArrayList()
    var liveJackpotList: MutableList<ResultListObject> = ArrayList()

    lateinit var resultResponse: LottoResult.LottoResultResponse
    lateinit var currentDate: Date
    lateinit var currentSelection: String

    lateinit var currentPrize:String

    internal lateinit var resultFragment: ResultFragment
    internal lateinit var fiveDFragment: FiveDFragment

    private fun initLive(result: LiveResult, progress: Int) {
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        // Layout height scaled from the screen width
        val height = (displayMetrics.widthPixels * 1.6444445f).toInt()
        val relativeLayoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height)
        // View changes go through runOnUiThread, so initLive can be called from a background
        // thread.
        runOnUiThread {
            findViewById<RelativeLayout>(R.id.relativeLayout)
                    .layoutParams = relativeLayoutParams
            findViewById<LottieAnimationView>(R.id.resultAnimationView).visibility = View.VISIBLE
            findViewById<CustomViewPager>(R.id.shufflerViewPager).visibility = View.VISIBLE
            findViewById<LottieAnimationView>(R.id.introAnimationView).visibility = View.GONE
        }

        initShuffler(result, progress)
    }

    /**
     * Lottie text layers are keyed "1" upward in digit order and the prize takes the next key, so
     * here the prize is "5", and in the five- and six-digit overloads it is "6" and "7".
     */
    fun updateText(one: String, two: String, three: String, four: String, prize: String) {
        textDelegate.setText("1", one)
        textDelegate.setText("2", two)
        textDelegate.setText("3", three)
        textDelegate.setText("4", four)
        textDelegate.setText("5", prize)
    }

    fun updateText(one: String, two: String, three: String, four: String, five: String, prize: String) {
        textDelegate.setText("1", one)
        textDelegate.setText("2", two)
        textDelegate.setText("3", three)
        textDelegate.setText("4", four)
        textDelegate.setText("5", five)
        textDelegate.setText("6", prize)
    }

    fun updateText(one: String, two: String, three: String, four: String, five: String, six: String, prize: String) {
        textDelegate.setText("1", one)
        textDelegate.setText("2", two)
        textDelegate.setText("3", three)
        textDelegate.setText("4", four)
        textDelegate.setText("5", five)
        textDelegate.setText("6", six)
        textDelegate.setText("7", prize)
    }

    override fun on4DDoneReceived(abc: List<String>, result: String, prize: String, progress: Int) {
        shufflerPagerAdapter.on4DDoneReceived(abc, result, prize, progress)
    }

    /**
     * Outside live mode each finish hook moves gameName one step, 4D to 5D to 6D to OUTRO; in live
     * mode gameName stays unchanged. initLottie runs in both cases.
     */
    fun on4DFinishReceived() {
        if (!isLive) {
            gameName = "5D"
        }
        initLottie()
    }

    override fun on5DDoneReceived() {
        if (!isLive) {
            gameName = "6D"
        }
        initLottie()
    }

    override fun on6DDoneReceived() {
        if (!isLive) {
            gameName = "OUTRO"
        }
        initLottie()
    }

    /**
     * Jackpot completion skips straight to OUTRO, the same target as 6D.
     */
    fun onJackpotDoneReceived() {
        if (!isLive) {
            gameName = "OUTRO"
        }
        initLottie()
    }

    /**
     * Only loads reported with state true are counted; failed loads never add. The count is never
     * reset here, so isReady stays true once five successful loads have arrived, and extra calls
     * keep raising countLoaded past five.
     */
    override fun onFinish(tag: String, state: Boolean) {
        if (state) {
            countLoaded++
        }
        Log.d("onfinish", tag)
        if (countLoaded >= 5) {
            isReady = true
        }
    }

    private fun setupViewPager(viewPager: ViewPager) {
        Log.d("Result activity", "setup view pager")
        val adapter = ViewPagerAdapter(supportFragmentManager)
        adapter.addFragment(resultFragment, "")
        adapter.addFragment(fiveDFragment, "5D/6D")
        viewPager.adapter = adapter
        // With a limit of 3 and two pages, both fragments stay in memory.
        viewPager.offscreenPageLimit = 3

    }

    private fun initResultList() {
        // Handler() binds to the calling thread's looper; the request starts 500 ms later.
        Handler().postDelayed({

            getResult()
        }, 500)
    }

    private fun getResult() {
        // The progress container is shown here and is not hidden in this method.
        findViewById<LinearLayout>(R.id.progress_container).visibility = View.VISIBLE
        Log.d("result", "get")

        // currentDate must be set before this call. body() is force-unwrapped, so a successful
        // response with no body throws.
        HttpManager.getWorkHttpService()!!
                .getLottoResult(apiDateFormat.format(currentDate), "YOUR_API_KEY")
                .enqueue(object : Callback<LottoResult.LottoResultWrapper> {
                    override fun onResponse(call: Call<LottoResult.LottoResultWrapper>, response: Response<LottoResult.LottoResultWrapper>?) {
                        if (response == null) {
                            Log.d("API error", response.toString())
                            initEmptyAdapter()
                        } else if (response.isSuccessful) {

                            // When success is false the body's result is still stored in
                            // resultResponse before setupJackpotText is called, while the list
                            // shows the empty adapter.
                            if (response.body()!!.success) {
                                resultResponse = response.body()!!.result
                                Log.d("API response", response.toString())
                                initAdapter()
                            } else {
                                resultResponse = response.body()!!.result
                                initEmptyAdapter()
                                setupJackpotText()
                            }

                        } else {
                            Log.d("API error", response.toString())
                            initEmptyAdapter()
                        }
                    }

                    // Network or parsing failure falls back to the empty adapter, like a null
                    // response.
                    override fun onFailure(call: Call<LottoResult.LottoResultWrapper>, t: Throwable?) {
                        if (t != null) {
                            t.printStackTrace()
                        }
                        initEmptyAdapter()
                    }
                })
    }

    internal fun refreshResult() {
        findViewById<LinearLayout>(R.id.progress_container).visibility = View.VISIBLE
        Log.d("result", "refresh")

        HttpManager.getWorkHttpService()!!
                .getLottoResult(apiDateFormat.format(currentDate), "YOUR_API_KEY")
                .enqueue(object : Callback<LottoResult.LottoResultWrapper> {
                    override fun onResponse(call: Call<LottoResult.LottoResultWrapper>, response: Response<LottoResult.LottoResultWrapper>?) {
                        if(response == null) {
                            Log.d("API error", response.toString())
                            refreshEmptyAdapter()
                        } else if(response.isSuccessful) {
                            if (response.body()!!.success) {
                                resultResponse = response.body()!!.result
                                Log.d("API response", response.toString())
                                refreshAdapter()
                            } else {
                                // In this branch the empty adapter is refreshed before
                                // resultResponse is assigned.
                                refreshEmptyAdapter()
                                resultResponse = response.body()!!.result
                                Log.d("API response", response.toString())
                                setupJackpotText()
                            }

                        } else {
                            Log.d("API error", response.toString())
                            refreshEmptyAdapter()
                        }
                    }

                    override fun onFailure(call: Call<LottoResult.LottoResultWrapper>, t: Throwable?) {
                        if (t != null) {
                            t.printStackTrace()
                        }
                        refreshEmptyAdapter()
                    }
                })
    }

}
