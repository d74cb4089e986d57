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

class VietnamActivity : AppCompatActivity(), On4DDoneListener, On5DDoneListener, On6DDoneListener,
    OnFragmentFinishLoad {


    private val displayMetrics = DisplayMetrics()
    var gameName = ""
    var isStatic = false
    lateinit var resultFragment:VietnamFragment

    private fun formatBonus(bonus: JackpotResult): String {
        var result: String = ""
        var u1: Double? = null
        var u2: Double? = null
        var u3: Double? = null
        var u4: Double? = null
        try {
            u1 = bonus.firstPrizeUnit!!.toDouble()
        } catch (e: NumberFormatException) {
        }
        try {
            u2 = bonus.secondPrizeUnit!!.toDouble()
        } catch (e: NumberFormatException) {
        }
        try {
            u3 = bonus.thirdPrizeUnit!!.toDouble()
        } catch (e: NumberFormatException) {
        }
        try {
            u4 = bonus.specialPrizeUnit!!.toDouble()
        } catch (e: NumberFormatException) {
        }


        var p1 = 0.0
        var p2 = 0.0
        var p3 = 0.0
        var p4 = 0.0

        try {
            p1 = bonus.firstPrize!!.toDouble()
        } catch (e: NumberFormatException) {
        }
        try {
            p2 = bonus.secondPrize!!.toDouble()
        } catch (e: NumberFormatException) {
        }
        try {
            p3 = bonus.thirdPrize!!.toDouble()
        } catch (e: NumberFormatException) {
        }
        try {
            p4 = bonus.specialPrize!!.toDouble()
        } catch (e: NumberFormatException) {
        }
        // A unit count that fails to parse leaves its value null, so the whole bonus text comes
        // back empty. An unparseable prize amount only falls back to 0.0.
        if (bonus.winner == null || u1 == null || u2 == null || u3 == null || u4 == null) {
            return ""
        }
        // use the first prize tier that has units
        var newUnit = 0.0
        var bonusName = ""
        if (u1 > 0) {
            newUnit = p1 / u1
            bonusName = "SUPER BONUS\n"
            // An infinite quotient is shown as 0.00 instead. For example, p1 = 1000 and u1 = 4
            // gives "$250.00/unit".
            if (newUnit == Double.POSITIVE_INFINITY) {
                newUnit = 0.0
            }
        } else if (u2 > 0) {
            newUnit = p2 / u2
            bonusName = "BIG BONUS\n"
            if (newUnit == Double.POSITIVE_INFINITY) {
                newUnit = 0.0
            }
        } else if (u3 > 0) {
            newUnit = p3 / u3
            bonusName = "SMALL BONUS\n"
            if (newUnit == Double.POSITIVE_INFINITY) {
                newUnit = 0.0
            }
        } else if (u4 > 0) {
            newUnit = p4 / u4
            bonusName = "SPECIAL BONUS\n"
            if (newUnit == Double.POSITIVE_INFINITY) {
                newUnit = 0.0
            }
        } else {
            // No tier has units, so the amount stays 0.0 and prints as "$0.00/unit".
            bonusName = "NO BONUS\n"
        }

        // Output is three lines: the tier label, the winner, then the per-unit amount to two
        // decimals.
        result = bonusName + "${bonus.winner}\n${"$%.2f".format(newUnit)}/unit\n"
        return result

    }
    private fun formatBonusFormula(bonus: JackpotResult, totalBonus:Double): String {
        var result: String = ""
        var u1: Double
        var u2: Double
        var u3: Double
        var u4: Double
        // Here an unparseable unit count becomes 0.0, so the text below is always built and is
        // never empty.
        try {
            u1 = bonus.firstPrizeUnit!!.toDouble()
        } catch (e: NumberFormatException) {
            u1 = 0.0
        }
        try {
            u2 = bonus.secondPrizeUnit!!.toDouble()
        } catch (e: NumberFormatException) {
            u2 = 0.0
        }
        try {
            u3 = bonus.thirdPrizeUnit!!.toDouble()
        } catch (e: NumberFormatException) {
            u3 = 0.0
        }
        try {
            u4 = bonus.specialPrizeUnit!!.toDouble()
        } catch (e: NumberFormatException) {
            u4 = 0.0
        }


        var p1 = 0.0
        var p2 = 0.0
        var p3 = 0.0
        var p4 = 0.0

        try {
            p1 = bonus.firstPrize!!.toDouble()
        } catch (e: NumberFormatException) {
        }
        try {
            p2 = bonus.secondPrize!!.toDouble()
        } catch (e: NumberFormatException) {
        }
        try {
            p3 = bonus.thirdPrize!!.toDouble()
        } catch (e: NumberFormatException) {
        }
        try {
            p4 = bonus.specialPrize!!.toDouble()
        } catch (e: NumberFormatException) {
        }
        var newUnit = 0.0
        // Tiers are tried second, third, special, then first. The first tier is the fallback even
        // when its count is 0.0.
        if (u2 > 0) {
            result += ("Number of units : $u2\n")
            result += ("$"+"$p2 = $"+"${totalBonus} x 50%\n")
            result += ("$"+"$newUnit = $"+"$p2 / $u2\n")
        }else if (u3 > 0) {
            result += ("Number of units : $u3\n")
            result += ("$"+"$p3 = $"+"${totalBonus} x 30%\n")
            result += ("$"+"$newUnit = $"+"$p3 / $u3\n")
        } else if (u4 > 0) {
            result += ("Number of units : $u4\n")
            result += ("$"+"$p4 = $"+"$p4 x 100%\n")
            result += ("$"+"$newUnit = $"+"$p4 / $u4\n")
        } else {
            result += ("Number of units : $u1\n")
            result +=("$"+"$p1 = $"+"${totalBonus} x 100%\n")
            result += ("$"+"$newUnit = $"+"$p1 / $u1\n")
        }
        return result

    }

    val messenger: Messenger get() = mMessenger

    val service: Messenger get() = mService

    lateinit var mService: Messenger
    private lateinit var mMessenger: Messenger

    private var prepared = false;

    private fun handleSocketStatus(msg: Message) {
        // msg.obj must be an array whose first element is a JSON string holding a "state" field.
        val obj =(msg.obj as Array<*>)
        var statusObj: JsonObject? = null
        statusObj = Gson().fromJson(obj[0].toString(), JsonObject::class.java)
        if (statusObj.get("state").asString == "loop_number") {
            // Only the first "loop_number" message sets the game name and starts the animation.
            // Later ones are ignored because prepared is never reset.
            if (!prepared) {
                gameName = statusObj.get("game").asString
                prepared = true
                isStatic = false
                initLottie()
            }
        } else if (statusObj.get("state").asString == "static" && !isStatic) {
            isStatic = true
            findViewById<ImageView>(R.id.placeholderImage).visibility =
                View.VISIBLE
            Log.d("ENTER STATIC state", "ENTER STATIC STATE")
            //scale the layout height to the display width
            windowManager.defaultDisplay.getMetrics(displayMetrics)
            val width = displayMetrics.widthPixels
            // Height is width × 296/180. For example, a width of 1080 px gives a height of 1776
            // px.
            val params =
                RelativeLayout.LayoutParams(width, (width * ((296.0 / 180.0).toFloat())).toInt())
            // The layout change is posted to the UI thread, since this handler may run elsewhere.
            runOnUiThread(Runnable {
                findViewById<RelativeLayout>(R.id.relativeLayout).setLayoutParams(params)
            })
            
            // The finish actions run at once, then cancel stops any further ticks.
            timer.onFinish()
            timer.cancel()
            // timer, resultFragment and fiveDFragment must already be assigned before a "static"
            // message arrives.
            resultFragment.onUpdate(false)
            fiveDFragment.onUpdate(false)
        }
    }

    lateinit var timer: CountDownTimer
    lateinit var fiveDFragment: VietnamFiveDFragment
}
