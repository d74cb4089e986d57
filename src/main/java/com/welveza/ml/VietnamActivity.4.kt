package com.welveza.ml

import android.os.Handler
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.TextDelegate
import com.welveza.ml.adapters.VietnamShufflerPagerAdapter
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
import java.util.Date
import java.util.Locale
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

// Shows live and replay lotto results for the Vietnam games, drives the shuffler
// text and loads the lotto results from the API.
class VietnamActivity : AppCompatActivity(), On4DDoneListener, On5DDoneListener,
    On6DDoneListener, OnFragmentFinishLoad {

    private var countLoaded = 0
    lateinit var currentDate: Date
    lateinit var currentPrize: String
    lateinit var currentSelection: String
    lateinit var fiveDFragment: VietnamFiveDFragment
    var isLive = false
    private var isReady = false
    lateinit var resultFragment: VietnamFragment
    lateinit var resultResponse: LottoResult.LottoResultResponse
    lateinit var shufflerPagerAdapter: VietnamShufflerPagerAdapter
    private lateinit var textDelegate: TextDelegate

    private val displayMetrics = DisplayMetrics()
    private val apiDateFormat = SimpleDateFormat("yyyyMMdd", Locale.UK)

    var gameName = ""

    // Dataset untuk empty, replay dan live
    var empty4dList: MutableList<ResultListObject> = mutableListOf()
    var replay4dList: MutableList<ResultListObject> = mutableListOf()
    var live4dList: MutableList<ResultListObject> = mutableListOf()
    var empty5d6dList: MutableList<ResultListObject> = mutableListOf()
    var replay5d6dList: MutableList<ResultListObject> = mutableListOf()
    var live5d6dList: MutableList<ResultListObject> = mutableListOf()
    var emptyJackpotList: MutableList<ResultListObject> = mutableListOf()
    var replayJackpotList: MutableList<ResultListObject> = mutableListOf()
    var liveJackpotList: MutableList<ResultListObject> = mutableListOf()

    private fun initLive(liveResult: LiveResult, progress: Int) {
        // set root layout
        val windowManager: WindowManager =
            this.windowManager
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        // root height is scaled from the screen width
        val rootHeight = (displayMetrics.widthPixels * 1.6444445f).toInt()
        // For a screen 1080 px wide the root height is 1080 × 1.6444445 ≈ 1776 px.
        val rootParam = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            rootHeight
        )

        // View changes are posted to the UI thread. If initLive runs off that thread, initShuffler
        // below may start before these views are shown.
        runOnUiThread {
            findViewById<RelativeLayout>(R.id.relativeLayout).layoutParams = rootParam
            findViewById<LottieAnimationView>(R.id.resultAnimationView).visibility = View.VISIBLE
            findViewById<CustomViewPager>(R.id.shufflerViewPager).visibility = View.VISIBLE
            findViewById<LottieAnimationView>(R.id.introAnimationView).visibility = View.GONE
        }
        initShuffler(liveResult, progress)
    }

    fun updateText(one: String, two: String, three: String, four: String, prize: String) {
        // The keys "1"…"5" are text layers in the Lottie animation. The prize always goes in the
        // key after the last digit: "5" for 4D, "6" for 5D, "7" for 6D.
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

    override fun on4DDoneReceived(abc: MutableList<String>, result: String, prize: String, progress: Int) {
        shufflerPagerAdapter.on4DDoneReceived(abc, result, prize, progress)
    }

    /**
     * In replay mode the game order is 4D → 5D → 6D → OUTRO. In live mode gameName is left
     * unchanged and only the animation is restarted.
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
     * Jackpot skips the later games and goes straight to OUTRO when not live.
     */
    fun onJackpotDoneReceived() {
        if (!isLive) {
            gameName = "OUTRO"
        }
        initLottie()
    }

    /**
     * Only successful loads count, so a failed fragment keeps isReady false. The count is never
     * reset, and a repeated tag counts again. Five successes are needed before isReady turns true.
     */
    override fun onFinish(tag: String, state: Boolean) {
        // atur loading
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
        // There are only two pages, so a limit of 3 keeps both fragments alive.
        viewPager.offscreenPageLimit = 3
    }

    private fun initResultList() {
        // load the result after a short delay
        Handler().postDelayed({
            getResult()
        }, 500)
    }

    private fun getResult() {
        findViewById<LinearLayout>(R.id.progress_container).visibility = View.VISIBLE
        Log.d("result", "get")
        // This throws if vietnamWorkHttpService has not been created yet. It also needs
        // currentDate to be set, or the lateinit access throws.
        HttpManager.vietnamWorkHttpService!!
            .getLottoResult(apiDateFormat.format(currentDate), "YOUR_API_KEY")
            .enqueue(object : Callback<LottoResult.LottoResultWrapper> {
                override fun onResponse(call: Call<LottoResult.LottoResultWrapper>?, response: Response<LottoResult.LottoResultWrapper>?) {
                    if (response != null && response.isSuccessful) {
                        // A response with success false still carries a result, which is kept for
                        // the jackpot text. HTTP errors and failures show the empty adapter
                        // without jackpot text.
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

                override fun onFailure(call: Call<LottoResult.LottoResultWrapper>?, t: Throwable?) {
                    t?.printStackTrace()
                    initEmptyAdapter()
                }
            })
    }

    /**
     * This sends the same request as getResult, but it updates the existing adapters through the
     * refresh* methods instead of building new ones.
     */
    internal fun refreshResult() {
        findViewById<LinearLayout>(R.id.progress_container).visibility = View.VISIBLE
        Log.d("result", "refresh")
        HttpManager.vietnamWorkHttpService!!
            .getLottoResult(apiDateFormat.format(currentDate), "YOUR_API_KEY")
            .enqueue(object : Callback<LottoResult.LottoResultWrapper> {
                override fun onResponse(call: Call<LottoResult.LottoResultWrapper>?, response: Response<LottoResult.LottoResultWrapper>?) {
                    if (response != null && response.isSuccessful) {
                        if (response.body()!!.success) {
                            resultResponse = response.body()!!.result
                            Log.d("API response", response.toString())
                            refreshAdapter()
                        } else {
                            // The empty adapter is refreshed before resultResponse is replaced
                            // with this response.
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

                override fun onFailure(call: Call<LottoResult.LottoResultWrapper>?, t: Throwable?) {
                    t?.printStackTrace()
                    refreshEmptyAdapter()
                }
            })
    }

}
