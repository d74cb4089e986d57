package com.welveza.ml

import android.os.CountDownTimer
import android.os.Message
import android.os.Messenger
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.welveza.ml.classes.On4DDoneListener
import com.welveza.ml.classes.On5DDoneListener
import com.welveza.ml.classes.On6DDoneListener
import com.welveza.ml.classes.OnFragmentFinishLoad
import com.welveza.ml.models.JackpotResult
import java.text.DecimalFormat

class ResultActivity : AppCompatActivity() , On4DDoneListener, On5DDoneListener,
    On6DDoneListener, OnFragmentFinishLoad {

    lateinit var mService: Messenger
    private lateinit var mMessenger: Messenger
    lateinit var fiveDFragment: FiveDFragment
    lateinit var resultFragment: ResultFragment
    var isStatic: Boolean = false
    var gameName: String = ""

    private var prepared: Boolean = false

    lateinit var timer: CountDownTimer

    private val displayMetrics = DisplayMetrics()

    private fun formatPrice(price: Double): String {
        // The pattern always prints two decimals, so 1234567.5 gives "USD1,234,567.50". With no
        // required integer digit, 0.5 gives "USD.50".
        val formatter = DecimalFormat("#,###,###,###,###.00")
        return "USD${formatter.format(price)}"
    }

    private fun formatBonus(bonus: JackpotResult): String {
        var firstPrizeUnit: Double?
        try {
            firstPrizeUnit = bonus.firstPrizeUnit!!.toDouble()
        } catch (e: NumberFormatException) {
            // A unit count that does not parse becomes null, and any null count makes the method
            // return an empty string. A null field throws instead, since only
            // NumberFormatException is caught.
            firstPrizeUnit = null
        }

        var secondPrizeUnit: Double?
        try {
            secondPrizeUnit = bonus.secondPrizeUnit!!.toDouble()
        } catch (e: NumberFormatException) {
            secondPrizeUnit = null
        }

        var thirdPrizeUnit: Double?
        try {
            thirdPrizeUnit = bonus.thirdPrizeUnit!!.toDouble()
        } catch (e: NumberFormatException) {
            thirdPrizeUnit = null
        }

        var specialPrizeUnit: Double?
        try {
            specialPrizeUnit = bonus.specialPrizeUnit!!.toDouble()
        } catch (e: NumberFormatException) {
            specialPrizeUnit = null
        }

        var firstPrize: Double
        try {
            // A prize amount that does not parse counts as 0.0, so its bonus shows as $0.00.
            firstPrize = bonus.firstPrize!!.toDouble()
        } catch (e: NumberFormatException) {
            firstPrize = 0.0
        }


        var secondPrize: Double
        try {
            secondPrize = bonus.secondPrize!!.toDouble()
        } catch (e: NumberFormatException) {
            secondPrize = 0.0
        }

        var thirdPrize: Double
        try {
            thirdPrize = bonus.thirdPrize!!.toDouble()
        } catch (e: NumberFormatException) {
            thirdPrize = 0.0
        }

        var specialPrize: Double
        try {
            specialPrize = bonus.specialPrize!!.toDouble()
        } catch (e: NumberFormatException) {
            specialPrize = 0.0
        }

        if (bonus.winner == null ||firstPrizeUnit == null || secondPrizeUnit == null || thirdPrizeUnit == null ||
            specialPrizeUnit == null) {
            return ""
        }

        var winType = ""
        // Only the first tier with a unit count above zero is used, in the order first, second,
        // third, special. For example, firstPrize "1000" and firstPrizeUnit "4" give "SUPER
        // BONUS", the winner, then "$250.00/unit".
        var bonusAmount : Double = if(firstPrizeUnit > 0) {
            winType = "SUPER BONUS"
            firstPrize / firstPrizeUnit
        }
        else if(secondPrizeUnit > 0) {
            winType = "BIG BONUS"
            secondPrize / secondPrizeUnit
        } else if(thirdPrizeUnit > 0) {
            winType = "SMALL BONUS"
            thirdPrize / thirdPrizeUnit
        } else if(specialPrizeUnit > 0) {
            winType = "SPECIAL BONUS"
            specialPrize / specialPrizeUnit
        } else {
            winType = "NO BONUS"
            0.0
        }

        if(bonusAmount == Double.POSITIVE_INFINITY)
            bonusAmount = 0.0

        return "$winType\n" + bonus.winner + "\n$" + String.format("%.2f", bonusAmount) + "/unit\n"


    }

    private fun formatBonusFormula(bonus: JackpotResult, bonusPool: Double) : String {
        var firstPrizeUnit: Double
        var secondPrizeUnit: Double
        var thirdPrizeUnit: Double
        var specialPrizeUnit: Double
        var firstPrize: Double
        var secondPrize: Double
        var thirdPrize: Double
        var specialPrize: Double

        try {
            firstPrizeUnit = bonus.firstPrizeUnit!!.toDouble()
        } catch (e: NumberFormatException) {
            // Here an unparseable count becomes 0.0, not null, so this method always returns text.
            firstPrizeUnit = 0.0
        }

        try {
            secondPrizeUnit = bonus.secondPrizeUnit!!.toDouble()
        } catch (e: NumberFormatException) {
            secondPrizeUnit = 0.0
        }

        try {
            thirdPrizeUnit = bonus.thirdPrizeUnit!!.toDouble()
        } catch (e: NumberFormatException) {
            thirdPrizeUnit = 0.0
        }

        try {
            specialPrizeUnit = bonus.specialPrizeUnit!!.toDouble()
        } catch (e: NumberFormatException) {
            specialPrizeUnit = 0.0
        }

        try {
            firstPrize = bonus.firstPrize!!.toDouble()
        } catch (e: NumberFormatException) {
            firstPrize = 0.0
        }
        try {
            secondPrize = bonus.secondPrize!!.toDouble()
        } catch (e: NumberFormatException) {
            secondPrize = 0.0
        }
        try {
            thirdPrize = bonus.thirdPrize!!.toDouble()
        } catch (e: NumberFormatException) {
            thirdPrize = 0.0
        }
        try {
            specialPrize = bonus.specialPrize!!.toDouble()
        } catch (e: NumberFormatException) {
            specialPrize = 0.0
        }
        var formula = ""

        // The tiers are checked second, third, special, then first, which is not the order
        // formatBonus uses. The doubles print as written, so secondPrizeUnit "4" and secondPrize
        // "500" with a pool of 1000.0 give "Number of units : 4.0" and "$500.0 = $1000.0 x 50%".
        if(secondPrizeUnit > 0) {
            formula += "Number of units : " + secondPrizeUnit + "\n"
            formula += "$" + secondPrize + " = $" + bonusPool + " x 50%\n"
            formula += "$" + 0.0 + " = $" + secondPrize + " / " + secondPrizeUnit + "\n"
        } else if(thirdPrizeUnit > 0) {
            formula += "Number of units : " + thirdPrizeUnit + "\n"
            formula += "$" + thirdPrize + " = $" + bonusPool + " x 30%\n"
            formula += "$0.0 = $" + thirdPrize + " / " + thirdPrizeUnit + "\n"
        } else if(specialPrizeUnit > 0) {
            formula += "Number of units : " + specialPrizeUnit + "\n"
            formula += "$" + specialPrize + " = $" + specialPrize + " x 100%\n"
            formula += "$0.0 = $" + specialPrize + " / " + specialPrizeUnit + "\n"
        }else {
            formula += "Number of units : " + firstPrizeUnit + "\n"
            val bonusAmount= firstPrize / firstPrizeUnit
            if(bonusAmount == Double.POSITIVE_INFINITY)
                0.0

            formula += "$" + firstPrize + " = $" + bonusPool + " x 100%\n"
            formula += "$0.0 = $" + firstPrize + " / " + firstPrizeUnit + "\n"

        }

        return formula
    }


    fun getMessenger(): Messenger {
        return mMessenger
    }

    /**
     * This throws if mService has not been assigned yet.
     */
    fun getService(): Messenger {
        return mService
    }

    private fun handleSocketStatus(msg: Message) {

        val statusData = msg.obj

        // msg.obj must be an array whose first element holds the status JSON. Any other type makes
        // this cast throw.
        val statusDataArray = statusData as Array<*>
        val statusJson = statusDataArray[0]
        val status =  Gson().fromJson("${statusJson}", JsonObject::class.java)

        if(status["state"].asString == "loop_number") {
            // The prepared flag means only the first "loop_number" status sets the game name and
            // starts the animation.
            if (!prepared) {
                val game = status["game"].asString
                gameName = game
                prepared = true
                isStatic = false
                initLottie()
            }
        } else if(status["state"].asString == "static") {
            // The isStatic flag means the static layout is applied once, until a "loop_number"
            // status clears it.
            if(!isStatic) {
                isStatic = true
                findViewById<ImageView>(R.id.placeholderImage).visibility = View.VISIBLE
                Log.d("ENTER STATIC state", "ENTER STATIC STATE")
                val windowManager = this.windowManager
                windowManager.defaultDisplay.getMetrics(displayMetrics)
                val width = displayMetrics.widthPixels
                // The height keeps a fixed ratio to the screen width. For example, 1080 px wide
                // gives 1776 px high.
                val height = (width * 1.6444445f).toInt()
                val layoutParams = RelativeLayout.LayoutParams(width, height)
                runOnUiThread(Runnable {
                    findViewById<RelativeLayout>(R.id.relativeLayout).layoutParams = layoutParams
                })

                // onFinish is called directly so its work runs at once, and cancel then stops the
                // scheduled ticks. The timer must already be set, or this throws.
                timer.onFinish()
                timer.cancel()
                resultFragment.onUpdate(false)
                fiveDFragment.onUpdate(false)
            }
        }
    }

}
