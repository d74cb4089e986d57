package com.welveza.ml

import android.app.Activity
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.widget.Button
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.LottieCompositionFactory
import com.airbnb.lottie.LottieDrawable
import com.airbnb.lottie.TextDelegate
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.welveza.ml.host.Host
import com.welveza.ml.models.LottoResult
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import java.time.Duration

/**
 * The replay of a stored draw on both results screens (jobs 3 and 10) and the video screen
 * (job 16), against the results server's stand-in, with the raw clips' real lengths.
 */
@RunWith(RobolectricTestRunner::class)
class ReplayTest {
    @Before
    fun server() {
        TestServer.server
        Host.useRawVideos()
    }

    @After
    fun close() = Host.close()

    private val looper get() = shadowOf(Looper.getMainLooper())
    private val Activity.game get() = if (this is ResultActivity) gameName else (this as VietnamActivity).gameName
    private val Activity.result get() = if (this is ResultActivity) resultResponse else (this as VietnamActivity).resultResponse

    /** The screen on a stored past day, picked in its date picker; a day's result in the stand-in. */
    private fun <T : Activity> open(type: Class<T>, days: Int): T {
        val activity = Host.launch(type)
        Host.run(2.0)
        Host.click(activity, "dateTextView")
        val day = TestServer.day(days)
        Host.pickDate(day.take(4).toInt(), day.substring(4, 6).toInt(), day.takeLast(2).toInt())
        Host.run(2.0)
        return activity
    }

    private fun draw(service: String) = Gson().fromJson(TestServer.example(service), LottoResult.LottoResultResponse::class.java)

    /** Presses a tab's Replay button, which past days enable. */
    private fun replay(tab: Fragment) {
        val button = tab.requireView().findViewById<Button>(R.id.replayButton)
        assertTrue("Replay is enabled on a past day", button.isEnabled)
        button.performClick()
    }

    /** The text layers' texts that updateText gave the Lottie view. */
    @Suppress("UNCHECKED_CAST")
    private fun texts(view: LottieAnimationView): Map<String, String> {
        val delegate = (view.drawable as LottieDrawable).textDelegate ?: return emptyMap()
        return TextDelegate::class.java.getDeclaredField("stringMap").apply { isAccessible = true }.get(delegate) as Map<String, String>
    }

    /** What the result animation shows: the digits, then the label that the game's last key holds. */
    private fun shown(activity: Activity): String {
        val label = when (activity.game) { "5D" -> 6; "6D", "OUTRO" -> 7; else -> 5 }
        val texts = texts(activity.findViewById(R.id.resultAnimationView))
        return ((1 until label).joinToString("") { texts["$it"] ?: "" } + " " + (texts["$label"] ?: "")).trim()
    }

    /** Which part of the replay the stage shows. */
    private fun stage(activity: Activity): String {
        fun visible(id: Int) = activity.findViewById<View>(id).visibility == View.VISIBLE
        return when {
            activity.findViewById<View>(R.id.relativeLayout).layoutParams.height == 0 -> "closed"
            visible(R.id.fireworksAnimationView) -> "fireworks"
            visible(R.id.introAnimationView) -> if (activity.game == "OUTRO") "outro" else "intro"
            else -> "page " + activity.findViewById<ViewPager>(R.id.shufflerViewPager).currentItem
        }
    }

    /**
     * Runs the main looper task by task (clips end and animations move on the looper's clock),
     * calling watch after each, until done; Lottie's loads and OkHttp answer from their own threads,
     * so they get real time whenever the looper would jump ahead.
     */
    private fun play(done: () -> Boolean, watch: () -> Unit) {
        val deadline = System.currentTimeMillis() + 120_000
        while (!done()) {
            assertTrue("still running after 2 minutes", System.currentTimeMillis() < deadline)
            val next = looper.nextScheduledTaskTime.toMillis()
            if (next == 0L || next - SystemClock.uptimeMillis() > 100) Thread.sleep(1)
            if (next != 0L) looper.runOneTask()
            watch()
        }
    }

    /** Plays the replay to the refreshed lists, recording the stages shown and the numbers drawn. */
    private fun replayToTheEnd(activity: Activity, tab: Fragment, service: String) {
        val before = activity.result
        val stages = mutableListOf<String>()
        val drawn = mutableListOf<String>()
        replay(tab)
        play({ stages.lastOrNull() == "closed" && activity.result !== before &&
                activity.findViewById<View>(R.id.progress_container).visibility == View.GONE }) {
            stage(activity).let { if (it != stages.lastOrNull()) stages += it }
            shown(activity).let { if (' ' in it && it != drawn.lastOrNull()) drawn += it }
        }

        val draw = draw(service)
        val four = draw.fourD
        val letters = four.sequence.map { letter ->
            val consolation = four.consolationPrize.lastOrNull { it[0].toString() == letter }
            val number = consolation ?: four.specialPrize.last { it[0].toString() == letter }
            "${number.drop(1)} 4D ${if (consolation != null) "Consolation" else "Special"} Prize $letter"
        }
        val top = listOf(four.thirdPrize to "Third", four.secondPrize to "Second", four.firstPrize to "First")
        val fiveD = listOf(draw.fiveD.thirdPrize to "Third", draw.fiveD.secondPrize to "Second", draw.fiveD.firstPrize to "First")
        assertEquals(letters + top.map { (n, p) -> "${n.drop(1)} 4D $p Prize ${n[0]}" } +
                fiveD.map { (n, p) -> "$n 5D $p Prize" } + "${draw.sixD.firstPrize} 6D First Prize", drawn)
        assertEquals(listOf("intro") + List(letters.size) { listOf("page 1", "page 0") }.flatten() +
                listOf("page 4", "page 2", "page 3", "outro", "fireworks", "closed"), stages)
        // The lists are reloaded: a whole draw again, for the next replay.
        assertNotSame(before, activity.result)
        assertEquals(four.sequence, activity.result.fourD.sequence)
    }

    @Test
    fun replayOnTheResultScreen() {
        val activity = open(ResultActivity::class.java, -1)
        replayToTheEnd(activity, activity.resultFragment, "ml")
    }

    /** Its example draw ends the sequence on the third prize's letter: that special is drawn too. */
    @Test
    fun replayOnTheVietnamScreen() {
        val activity = open(VietnamActivity::class.java, -1)
        replayToTheEnd(activity, activity.fiveDFragment, "vietnam")
    }

    /**
     * The next prize is the one whose letter heads the sequence, a consolation before a special;
     * when the sequence is out, the third prize goes to the 13ABC page, even when the last letter
     * drawn is its own.
     */
    @Test
    fun theSequenceChoosesTheNextPrize() {
        val json = Gson().fromJson(TestServer.example("ml"), JsonObject::class.java)
        json.getAsJsonObject("4D").add("sequence", JsonArray().apply { add("N"); add("C") })
        TestServer.store("ml", -3, json.toString())
        val activity = open(ResultActivity::class.java, -3)
        val drawn = mutableListOf<String>()
        replay(activity.fiveDFragment)
        play({ drawn.lastOrNull()?.contains("Third") == true }) {
            shown(activity).let { if (' ' in it && it != drawn.lastOrNull()) drawn += it }
        }
        assertEquals(listOf("4273 4D Consolation Prize N", "6269 4D Special Prize C", "6269 4D Third Prize C"), drawn)
    }

    /** Each page reveals one more digit in each of its windows of the animation, the last with the label. */
    @Test
    fun digitsAppearInTheirRevealWindows() {
        val windows = listOf(
            listOf(0.48f, 0.64f, 0.80f, 0.97f),
            listOf(0.40f, 0.54f, 0.68f, 0.82f, 0.95f),
            listOf(0.40f, 0.51f, 0.62f, 0.73f, 0.84f, 0.95f))
        for ((type, service) in listOf(ResultActivity::class.java to "ml", VietnamActivity::class.java to "vietnam")) {
            val activity = open(type, -1)
            val draw = draw(service)
            val first = draw.fourD.sequence[0]
            val numbers = listOf(
                (draw.fourD.consolationPrize + draw.fourD.specialPrize).first { it[0].toString() == first }.drop(1),
                draw.fiveD.thirdPrize, draw.sixD.firstPrize)
            val labels = listOf("", "5D Third Prize", "6D First Prize")
            // Frames come only as the clock moves, which nothing does here: each page's animation
            // stands where it is put.
            ShadowChoreographer.setPaused(true)
            replay(if (activity is ResultActivity) activity.fiveDFragment else (activity as VietnamActivity).resultFragment)
            val pager = activity.findViewById<ViewPager>(R.id.shufflerViewPager).adapter as FragmentPagerAdapter
            val pages = (1..3).map { pager.getItem(it).requireView().findViewById<LottieAnimationView>(R.id.animationView) }
            while (pages.any { it.composition == null }) { Thread.sleep(5); looper.idle() }
            val result = activity.findViewById<LottieAnimationView>(R.id.resultAnimationView)
            for (page in 0..2) {
                val number = numbers[page]
                fun digits() = (1..number.length).joinToString("") { texts(result)["$it"] ?: "" }
                windows[page].forEachIndexed { i, window ->
                    pages[page].progress = window - 0.005f
                    assertEquals("page ${page + 1} before $window", number.take(i), digits())
                    pages[page].progress = window + 0.005f
                    assertEquals("page ${page + 1} in $window", number.take(i + 1), digits())
                }
                if (page > 0) assertEquals(labels[page], texts(result)["${number.length + 1}"])
            }
            Host.close()
            ShadowChoreographer.setPaused(false)
        }
    }

    @Test
    fun videoPlaysTheIntroThenTheResultInALoop() {
        // Loaded before the screen asks for them, so that it gets these same compositions.
        val names = listOf("intro.zip", "result.json").associateBy {
            LottieCompositionFactory.fromAssetSync(RuntimeEnvironment.getApplication(), it).value
        }
        // Frames come as the clock moves, so the intro waits for the loop below to play it.
        ShadowChoreographer.setPaused(true)
        val activity = Host.launch(VideoActivity::class.java)
        val view = activity.findViewById<LottieAnimationView>(R.id.animationView)
        val played = mutableListOf<String?>()
        var last: LottieComposition? = null
        while (played.size < 4) {
            Thread.sleep(1)
            looper.idleFor(Duration.ofMillis(16))
            view.composition.let { if (it != last) { if (it != null) played += names[it]; last = it } }
        }
        assertEquals(listOf("intro.zip", "result.json", "result.json", "result.json"), played)
        Host.close()
        ShadowChoreographer.setPaused(false)
    }
}
