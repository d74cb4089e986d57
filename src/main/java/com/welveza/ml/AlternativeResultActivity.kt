/*
 * Fetches one result per game in GAMES for a single date and shows them in a tabbed pager.
 * onCreate picks the date and calls getResults, which enqueues one request per game. Each
 * callback, whether it succeeds or fails, passes its game to onResult, which stores it in results.
 * Once every game has an entry, onResult builds the pager, adds the image tabs and hides the
 * progress overlay. Until then the overlay stays visible and no pages exist.
 */
package com.welveza.ml

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.welveza.ml.adapters.ViewPagerAdapter
import com.welveza.ml.http.HttpManager
import com.welveza.ml.models.AlternativeLottoResult
import com.welveza.ml.models.LottoResult
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Other games' results for one date: one tab per game, each laid out by AlternativeResultAdapter
 * from the list that buildList puts in the slots of that game's layout.
 */
class AlternativeResultActivity : AppCompatActivity() {

    /**
     * Gives eight digits with no separators, year then month then day, as the request expects;
     * Locale.UK keeps the digits Western.
     */
    private val apiDateFormat = SimpleDateFormat("yyyyMMdd", Locale.UK)
    /**
     * Locale.UK keeps the weekday name in English whatever the device locale.
     */
    private val dateFormat = SimpleDateFormat("dd/MM/yyyy EEEE", Locale.UK)
    /**
     * Set in onCreate before getResults runs; it is the request date for every game and the
     * heading for any game whose result has no date of its own.
     */
    lateinit var currentDate: Date
    /**
     * A null value records a failed or unsuccessful answer, yet it still counts toward completion
     * in onResult.
     */
    private val results = mutableMapOf<String, LottoResult?>()

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_alternative_result)

        supportActionBar!!.setDisplayShowTitleEnabled(false)
        supportActionBar!!.setDisplayShowCustomEnabled(true)
        supportActionBar!!.customView = layoutInflater.inflate(R.layout.actionbar_layout, null)

        // A z of 999 lifts the overlay above the pager and tabs so it covers them while loading.
        findViewById<LinearLayout>(R.id.progress_container).z = 999F

        // Before 22:00 the previous day is shown, as on the other screens.
        val cal = Calendar.getInstance(TimeZone.getDefault())
        // At 21:59 the date moves back one day; at 22:00 it stays on today. Calendar.add carries
        // the change across month and year boundaries.
        if (cal[Calendar.HOUR_OF_DAY] < 22) cal.add(Calendar.DAY_OF_YEAR, -1)
        currentDate = cal.time
        findViewById<TextView>(R.id.dateTextView).text = dateFormat.format(currentDate)

        getResults()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.action_menu, menu)
        // Runs each time the menu is built, so the item stays hidden after any rebuild.
        menu.findItem(R.id.action_result).isVisible = false
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Unknown ids return straight from inside the when, so target is only ever one of the two
        // activities.
        val target = when (item.itemId) {
            R.id.action_ml -> ResultActivity::class.java
            R.id.action_vietnam -> VietnamActivity::class.java
            else -> return super.onOptionsItemSelected(item)
        }
        val intent = Intent(this, target)
        // CLEAR_TASK with NEW_TASK finishes this activity along with the rest of its task, so Back
        // does not return here.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
        return true
    }

    private fun getResults() {
        findViewById<LinearLayout>(R.id.progress_container).visibility = View.VISIBLE
        // All requests are in flight at once and may answer in any order; Retrofit delivers the
        // callbacks on the main thread, so results is never touched concurrently.
        for (game in GAMES) {
            HttpManager.getWorkHttpService()!!
                .getAlternativeResult(apiDateFormat.format(currentDate), game, "YOUR_API_KEY")
                .enqueue(object : Callback<AlternativeLottoResult> {
                    override fun onResponse(call: Call<AlternativeLottoResult>, response: Response<AlternativeLottoResult>) {
                        val body = response.body()
                        // A body with success false is treated like a failure: the game gets null
                        // and its page shows blank slots.
                        onResult(game, if (body != null && body.success) body.result else null)
                    }

                    override fun onFailure(call: Call<AlternativeLottoResult>, t: Throwable) {
                        Log.d("API error", t.toString())
                        onResult(game, null)
                    }
                })
        }
    }

    private fun onResult(game: String, result: LottoResult?) {
        results[game] = result
        // With five games, the first four answers return here and the fifth builds the pager,
        // whichever game answers last.
        if (results.size < GAMES.size) return

        val adapter = ViewPagerAdapter(supportFragmentManager)
        for (game in GAMES) {
            val result = results[game]
            // The heading prefers the result's own date; entry is empty when there is no result.
            adapter.addFragment(AlternativeResultFragment.newInstance(buildList(game, result), game,
                dateFormat.format(result?.date ?: currentDate), result?.entry ?: ""), "")
        }
        val viewPager = findViewById<ViewPager>(R.id.viewPager)
        viewPager.adapter = adapter
        // Keeps all five pages alive, so swiping never rebuilds a fragment.
        viewPager.offscreenPageLimit = GAMES.size
        val tabLayout = findViewById<TabLayout>(R.id.tabLayout)
        // Tabs exist only after this call, so the custom views below must be set afterwards;
        // getTabAt relies on there being one page per game.
        tabLayout.setupWithViewPager(viewPager)
        tabLayout.setTabTextColors(Color.parseColor("#FFFFFF"), Color.parseColor("#FFFFFF"))
        GAMES.forEachIndexed { index, game ->
            val tab = LayoutInflater.from(tabLayout.context).inflate(R.layout.image_tab, null) as ImageView
            // Each game's drawable has the game's name; getIdentifier returns 0 if it is missing.
            tab.setImageResource(resources.getIdentifier(game, "drawable", packageName))
            tabLayout.getTabAt(index)!!.customView = tab
        }
        findViewById<LinearLayout>(R.id.progress_container).visibility = View.GONE
    }

    companion object {
        val GAMES = listOf("magnum", "toto", "damacai", "sabah", "singapore_toto")

        /**
         * The strings in the positions AlternativeResultAdapter gives each game's layout: images
         * are drawable names, headers their labels, items the numbers (blank without a result).
         */
        fun buildList(game: String, r: LottoResult?): List<String> {
            // This layout holds 3 items, 6 number slots, 6 more labels and values, then however
            // many pay entries the server sent.
            if (game == "singapore_toto") {
                val toto = r?.jackpot
                return listOf(game, text(toto?.jackpot1), "Winning Numbers") + slots(toto?.prize, 6) +
                    listOf("Additional Number", text(toto?.additional), "Prize", "Group", "Share Amount", "Winning Shares") +
                    (toto?.pay ?: listOf())
            }
            // The 9 items here plus 15 special slots, a label and 12 consolation slots make 37,
            // the shared 4D part.
            val list = mutableListOf(game, "4D", "1st Prize", "2nd Prize", "3rd Prize", text(r?.firstPrize),
                text(r?.secondPrize), text(r?.thirdPrize), "Special Prize")
            list += slots(r?.specialPrize, 15) + "Consolation Prize" + slots(r?.consolationPrize, 12)
            // Every name in GAMES passes, so this return only ends the list for a name outside
            // GAMES; the four games add 5 jackpot items, reaching 42.
            if (game !in listOf("magnum", "toto", "damacai", "sabah")) return list
            list += listOf("4D Jackpot", "Jackpot 1", text(r?.jackpot1), "Jackpot 2", text(r?.jackpot2))
            when (game) {
                "magnum" -> list += listOf("Magnum Life", "Winning Numbers") + slots(r?.lifeNum, 8) + "Bonus Numbers" +
                    slots(r?.lifeBonusNum, 2) + listOf("Jackpot Gold", "Winning Numbers") + slots(r?.goldNum, 2) +
                    listOf("Jackpot 1", text(r?.goldJp1), "Jackpot 2", text(r?.goldJp2))
                "toto" -> {
                    // The 4th to 6th 5D prizes and the 2nd to 5th 6D prizes are parts of the first
                    // prize, as on the 5D/6D tab of the main screen.
                    val five = text(r?.firstPrize5d)
                    val six = text(r?.firstPrize6d)
                    // With five "12345", the 4th to 6th prizes come out as "? 2345", "?? 345" and
                    // "??? 45". A value that is too short gives "".
                    list += listOf("5D", "1st Prize", "2nd Prize", "3rd Prize", five, text(r?.secondPrize5d),
                        text(r?.thirdPrize5d), "4th Prize", "5th Prize", "6th Prize") +
                        (1..3).map { if (five.length > it) "?".repeat(it) + " " + five.substring(it) else "" } +
                        listOf("6D", "1st Prize", six)
                    // With six "123456", the 2nd row is "12345 ?" and "? 23456", and the 5th is
                    // "12 ????" and "???? 56".
                    listOf("2nd", "3rd", "4th", "5th").forEachIndexed { i, prize ->
                        list += listOf("$prize Prize", if (six.length > 5 - i) six.substring(0, 5 - i) + " " + "?".repeat(i + 1) else "",
                            if (six.length > i + 1) "?".repeat(i + 1) + " " + six.substring(i + 1) else "")
                    }
                    // The three names here fill image positions as drawable names; amount turns
                    // each jackpot into text.
                    list += listOf("Toto Jackpot", "supreme", "") + slots(r?.supremeJackpot?.prize, 6) +
                        listOf("Jackpot", amount(r?.supremeJackpot?.jackpot), "power") + slots(r?.powerToto?.prize, 6) +
                        listOf("Jackpot", amount(r?.powerToto?.jackpot), "star") + slots(r?.starToto?.prize, 8) +
                        listOf("Jackpot 1", amount(r?.starToto?.jackpot1), "Jackpot 2", amount(r?.starToto?.jackpot2))
                }
                "damacai" -> list += listOf("1+3D", "1st Prize", "2nd Prize", "3rd Prize", text(r?.firstPrizeAlpha),
                    text(r?.secondPrizeAlpha), text(r?.thirdPrizeAlpha), "3D Jackpot", text(r?.jackpot3d))
                "sabah" -> list += listOf("sabah_lotto", "Lotto") + slots(r?.sabahLotto, 8)
            }
            return list
        }

        // Gson leaves a key that the server left out as null, whatever the field's type.
        private fun text(value: String?): String {
            // This turns an absent value into an empty slot rather than the word "null".
            return value ?: ""
        }

        private fun slots(values: List<String>?, count: Int): List<String> {
            // Pads or cuts the list to exactly count items: ["1","2"] with count 6 gives "1","2"
            // and four blanks; a null list gives all blanks.
            return (0 until count).map { values?.getOrNull(it) ?: "" }
        }

        private fun amount(value: Double?): String {
            // 1234567.5 becomes "1,234,567.50"; null gives "".
            return if (value == null) "" else String.format(Locale.UK, "%,.2f", value)
        }
    }
}
