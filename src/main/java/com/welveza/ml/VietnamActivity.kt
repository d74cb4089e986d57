package com.welveza.ml

import android.app.DatePickerDialog
import android.content.ComponentName
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.CountDownTimer
import android.os.IBinder
import android.os.Message
import android.os.Messenger
import android.os.RemoteException
import android.util.DisplayMetrics
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.widget.LinearLayout
import android.widget.TextView
import com.airbnb.lottie.TextDelegate
import com.welveza.ml.adapters.VietnamShufflerPagerAdapter
import com.welveza.ml.classes.On4DDoneListener
import com.welveza.ml.classes.On5DDoneListener
import com.welveza.ml.classes.On6DDoneListener
import com.welveza.ml.classes.OnFragmentFinishLoad
import com.welveza.ml.classes.VietnamSocketIOConnection
import com.welveza.ml.http.HttpManager
import com.welveza.ml.models.DateResponse
import com.welveza.ml.models.LottoResult
import com.welveza.ml.models.ResultListObject
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.LinkedHashMap
import java.util.Locale
import java.util.concurrent.TimeUnit
import androidx.appcompat.app.AppCompatActivity
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class VietnamActivity : AppCompatActivity(), On4DDoneListener, On5DDoneListener, On6DDoneListener, OnFragmentFinishLoad {

    internal lateinit var shuffler4DFragment: VietnamShuffler4DFragment
    internal lateinit var shuffler5DFragment: VietnamShuffler5DFragment
    internal lateinit var shuffler6DFragment: VietnamShuffler6DFragment
    lateinit var timer: CountDownTimer
    lateinit var resultFragment: VietnamFragment
    internal lateinit var fiveDFragment: VietnamFiveDFragment
    private lateinit var jackpotFragment: VietnamJackpotFragment
    lateinit var currentDate: Date
    lateinit var currentPrize: String
    lateinit var currentSelection: String
    lateinit var resultResponse: LottoResult.LottoResultResponse

    internal lateinit var shufflerPagerAdapter: VietnamShufflerPagerAdapter

    private val displayMetrics = DisplayMetrics()
    /**
     * Locale.UK keeps digits and English day names fixed whatever the device locale is.
     */
    private val apiDateFormat = SimpleDateFormat("yyyyMMdd", Locale.UK)
    private val dateFormat = SimpleDateFormat("dd/MM/yyyy EEEE", Locale.UK)
    private lateinit var datePicker: DatePickerDialog
    private lateinit var textDelegate: TextDelegate
    internal var isLive = false
    internal var isStatic = false
    internal var isPlaying = false
    private var isReady = false
    private var prepared = false
    private var isReplay = false
    private var isLiveIntro = false
    private var isLiveOutro = false
    private var countLoaded = 0
    internal var gameName = ""

    var resultFragmentReady = false
    var fiveDFragmentReady = false
    var jackpotFragmentReady = true

    private var empty4dList: List<ResultListObject> = ArrayList()
    private var replay4dList: List<ResultListObject> = ArrayList()
    private var live4dList: List<ResultListObject> = ArrayList()
    private var empty5d6dList: List<ResultListObject> = ArrayList()
    private var replay5d6dList: List<ResultListObject> = ArrayList()
    private var live5d6dList: List<ResultListObject> = ArrayList()
    private var emptyJackpotList: List<ResultListObject> = ArrayList()
    private var replayJackpotList: List<ResultListObject> = ArrayList()
    private var liveJackpotList: List<ResultListObject> = ArrayList()
    private var mapAtoN: Map<String, Int> = LinkedHashMap()
    private var mapNtoA: Map<Int, String> = LinkedHashMap()
    private var runningLiveState = 9999

    private var mIsBound = false
    private lateinit var mMessenger: Messenger
    lateinit var mService: Messenger

    private val mConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            mService = Messenger(service)
            try {
                // Register this activity's messenger with the service
                val message = Message.obtain(null, 1)
                message.replyTo = mMessenger
                mService.send(message)
            } catch (e: RemoteException) {
                e.printStackTrace()
            }
        }

        override fun onServiceDisconnected(className: ComponentName) {
            Log.d("mService", "disconnected")
        }
    }

    override fun onDestroy() {
        Log.d("lifecycler","ondestroy")
        // Unbinding comes before stopService, because a started and bound service stops only once
        // it is stopped and no clients remain bound.
        doUnbindService()
        stopService(Intent(this, VietnamSocketIOConnection::class.java))
        super.onDestroy()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vietnam)
        // onServiceConnected sends mMessenger as replyTo, so it has to be assigned before any
        // connection callback runs.
        mMessenger = Messenger(IncomingHandler(this))

        supportActionBar!!.setDisplayShowCustomEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        supportActionBar!!.setDisplayUseLogoEnabled(true)
        supportActionBar!!.setLogo(R.drawable.v_logo)
        val layout = findViewById<LinearLayout>(R.id.progress_container)
        // A high z keeps the progress overlay drawn above the other views.
        layout.z = 999f
        setupDate()
        getDate()
        mapAlphabetToNumber()
        initResultList()

    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.action_menu, menu)
        // The third item of action_menu (index 2) is hidden on this screen.
        menu?.getItem(2)?.isVisible = false
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // A null item maps to -999, which matches no branch and falls through to super.
        when (item?.itemId ?: -999) {
            R.id.action_ml -> {
                val intent = Intent(this@VietnamActivity, ResultActivity::class.java)
                // CLEAR_TASK with NEW_TASK finishes this activity along with its task, so Back
                // does not return here.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(intent)
                return true
            }
            R.id.action_result -> {
                val intent = Intent(this@VietnamActivity, AlternativeResultActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(intent)
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        Log.d("lifecycler","onpause")
        super.onPause()
    }

    override fun onResume() {
        Log.d("lifecycler","onresume")
        super.onResume()
    }

    internal fun getDate() {

        Log.d("date","get")
        HttpManager.vietnamWorkHttpService!!.getDate("YOUR_API_KEY").enqueue(object : Callback<DateResponse> {
            override fun onResponse(call: Call<DateResponse>?, response: Response<DateResponse>?) {
                // Every failure branch still calls setupCountdown(null), so the countdown always
                // starts even when the date request fails.
                if (response?.isSuccessful != true) {
                    Log.d("API error", "$response")
                    setupCountdown(null)
                } else {
                    // This is reached only for a successful HTTP response, and the body is assumed
                    // to be present.
                    val jsonBody = response.body()!!
                    if (jsonBody.success) {
                        val data = jsonBody.data
                        Log.d("API response", response.toString())
                        setupCountdown(data)

                    } else {
                        setupCountdown(null)
                    }
                }
            }

            override fun onFailure(call: Call<DateResponse>?, t: Throwable?) {
                t?.printStackTrace()
                setupCountdown(null)
            }
        })

    }

    private fun setupCountdown(date : Long ?) {
        val calendar: Calendar
        // While live, only zeros are shown and timer is not assigned, so timer must not be read on
        // this path.
        if(isLive) {
            findViewById<TextView>(R.id.countdownTextView).text =
                    String.format("%d H : %d M : %d S",
                            0,
                            0,
                            0)
        } else {
            // With no server date, the countdown is computed from the device clock alone.
            calendar = Calendar.getInstance()
            if (date != null)
            {
                // The API date is in seconds since the epoch, while Date takes milliseconds. For
                // example, 1700000000 becomes 1700000000000.
                val apiDate = date * 1000
                val newDate = Date(apiDate)
                calendar.time = newDate
            }
            val hour = calendar.get(Calendar.HOUR_OF_DAY)
            Log.d("current hour :", hour.toString())
            // Any time before 19:00 targets 19:25 the same day, and 19:00 or later targets 19:25
            // the next day. At 18:40 the countdown is 45 minutes, but at 19:10 it is about 24 h 15
            // min.
            if(hour < 19){
                calendar.set(Calendar.HOUR_OF_DAY, 19)
                calendar.set(Calendar.MINUTE, 25)
                calendar.set(Calendar.SECOND, 0)
            }
            else {
                calendar.add(Calendar.DATE, 1)
                calendar.set(Calendar.HOUR_OF_DAY, 19)
                calendar.set(Calendar.MINUTE, 25)
                calendar.set(Calendar.SECOND, 0)
            }

            // The target may come from server time while the subtraction uses the device clock, so
            // clock skew shifts the countdown. If the result is zero or negative, CountDownTimer
            // calls onFinish at once.
            val timeleft = calendar.timeInMillis - System.currentTimeMillis()

            timer = object : CountDownTimer(timeleft, 1000) {
                override fun onFinish() {
                    findViewById<TextView>(R.id.countdownTextView).text =
                            String.format("%d H : %d M : %d S",
                                    0,
                                    0,
                                    0)
                }

                override fun onTick(millisUntilFinished: Long) {
                    findViewById<TextView>(R.id.countdownTextView).text =
                            String.format("%d H : %d M : %d S",
                                    TimeUnit.MILLISECONDS.toHours(millisUntilFinished) % 24,
                                    TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) % 60,
                                    TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) % 60)
                }
            }.start()
        }
    }


}
