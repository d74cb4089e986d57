package com.welveza.ml

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.app.Application
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.widget.Button
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.airbnb.lottie.LottieAnimationView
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
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer

/**
 * The replay of a stored draw on both results screens and the video screen,
 * against the results server's stand-in, with the raw clips' real lengths.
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
        val delegate = (view.drawable as? LottieDrawable)?.textDelegate ?: return emptyMap()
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

    /** What each prize of the draw shows when drawn, in the order of the replay. */
    private fun expected(draw: LottoResult.LottoResultResponse): List<String> {
        val four = draw.fourD
        val letters = four.sequence.map { letter ->
            val consolation = four.consolationPrize.lastOrNull { it[0].toString() == letter }
            val number = consolation ?: four.specialPrize.last { it[0].toString() == letter }
            "${number.drop(1)} 4D ${if (consolation != null) "Consolation" else "Special"} Prize $letter"
        }
        val top = listOf(four.thirdPrize to "Third", four.secondPrize to "Second", four.firstPrize to "First")
        val fiveD = listOf(draw.fiveD.thirdPrize to "Third", draw.fiveD.secondPrize to "Second", draw.fiveD.firstPrize to "First")
        return letters + top.map { (n, p) -> "${n.drop(1)} 4D $p Prize ${n[0]}" } +
                fiveD.map { (n, p) -> "$n 5D $p Prize" } + "${draw.sixD.firstPrize} 6D First Prize"
    }

    /**
     * Presses Replay and plays the replay to the refreshed lists, returning the stages shown and
     * the numbers drawn (updateText's, with their labels).
     */
    private fun replayToTheEnd(activity: Activity, tab: Fragment, watch: () -> Unit = {}): Pair<List<String>, List<String>> {
        val before = activity.result
        val stages = mutableListOf<String>()
        val drawn = mutableListOf<String>()
        replay(tab)
        play({ stages.lastOrNull() == "closed" && activity.result !== before &&
                activity.findViewById<View>(R.id.progress_container).visibility == View.GONE }) {
            stage(activity).let { if (it != stages.lastOrNull()) stages += it }
            shown(activity).let { if (' ' in it && it != drawn.lastOrNull()) drawn += it }
            watch()
        }
        return stages to drawn
    }

    private fun replayOnTheScreen(activity: Activity, tab: Fragment, service: String) {
        val (stages, drawn) = replayToTheEnd(activity, tab)
        val draw = draw(service)
        assertEquals(expected(draw), drawn)
        assertEquals(listOf("intro") + List(draw.fourD.sequence.size) { listOf("page 1", "page 0") }.flatten() +
                listOf("page 4", "page 2", "page 3", "outro", "fireworks", "closed"), stages)
        // The lists are reloaded: a whole draw again, for the next replay.
        assertEquals(draw.fourD.sequence, activity.result.fourD.sequence)
    }

    @Test
    fun replayOnTheResultScreen() {
        val activity = open(ResultActivity::class.java, -1)
        replayOnTheScreen(activity, activity.resultFragment, "ml")
    }

    /**
     * A day picked in the 2 s pause between two of the replay's plays ends the replay there: the
     * pause's next play, on a page that is gone, does not follow.
     */
    private fun pickADayInAPause(activity: Activity, tab: Fragment, paused: () -> Boolean) {
        replay(tab)
        play({ runCatching(paused).getOrDefault(false) }) {}
        Host.click(activity, "leftButton")
        Host.run(3.0)
        assertEquals("closed", stage(activity))
    }

    @Test
    fun aDayPickedInAPauseOfTheReplayEndsIt() {
        val ml = open(ResultActivity::class.java, -1)
        pickADayInAPause(ml, ml.resultFragment) {
            shadowOf(ml.shuffler5DFragment.mMediaPlayer).state == ShadowMediaPlayer.State.PLAYBACK_COMPLETED
        }
        Host.close()
        val vietnam = open(VietnamActivity::class.java, -1)
        pickADayInAPause(vietnam, vietnam.fiveDFragment) { "4D Third Prize" in shown(vietnam) }
    }

    @Test
    fun leavingTheScreenDuringTheReplayReleasesItsPlayers() {
        val players = mutableListOf<MediaPlayer>()
        ShadowMediaPlayer.setCreateListener { player, _ -> players += player }
        val activity = open(ResultActivity::class.java, -1)
        replay(activity.resultFragment)
        play({ stage(activity) == "page 1" }) {}
        shadowOf(activity).clickMenuItem(R.id.action_vietnam)
        Host.follow(activity)
        assertEquals(6, players.size)
        assertTrue(players.all { shadowOf(it).state == ShadowMediaPlayer.State.END })
    }

    /** Its example draw ends the sequence on the third prize's letter: that special is drawn too. */
    @Test
    fun replayOnTheVietnamScreen() {
        val activity = open(VietnamActivity::class.java, -1)
        replayOnTheScreen(activity, activity.fiveDFragment, "vietnam")
    }

    /**
     * On a short stored draw (a consolation's letter, then the third prize's): the next prize is
     * the one whose letter heads the sequence, a consolation before a special; when the sequence
     * is out, the third prize goes to the 13ABC page, after the last letter's special even when it
     * is the same number; and the 4D, 5D and 6D pages reveal one more digit in each of their
     * windows of the animation, nowhere else.
     */
    @Test
    fun theSequenceAndTheRevealWindows() {
        val windows = listOf(
            listOf(0.48f, 0.64f, 0.80f, 0.97f),
            listOf(0.40f, 0.54f, 0.68f, 0.82f, 0.95f),
            listOf(0.40f, 0.51f, 0.62f, 0.73f, 0.84f, 0.95f))
        for ((type, service) in listOf(ResultActivity::class.java to "ml", VietnamActivity::class.java to "vietnam")) {
            val json = Gson().fromJson(TestServer.example(service), JsonObject::class.java)
            val four = json.getAsJsonObject("4D")
            four.add("sequence", JsonArray().apply { add("N"); add(four["third_prize"].asString.take(1)) })
            TestServer.store(service, -3, json.toString())
            val activity = open(type, -3)
            val pager = activity.findViewById<ViewPager>(R.id.shufflerViewPager)
            val reveals = mutableListOf<Int>()
            var digits = 0
            // Where each page's animation is, as its own listener sees it (the pages exist once Replay is pressed).
            val fraction = FloatArray(4)
            val listening by lazy {
                for (page in 1..3) (pager.adapter as FragmentPagerAdapter).getItem(page).requireView()
                    .findViewById<LottieAnimationView>(R.id.animationView).addAnimatorUpdateListener { fraction[page] = it.animatedFraction }
                true
            }
            val (_, drawn) = replayToTheEnd(activity,
                if (activity is ResultActivity) activity.fiveDFragment else (activity as VietnamActivity).resultFragment) {
                check(listening)
                val keys = when (activity.game) { "5D" -> 5; "6D", "OUTRO" -> 6; else -> 4 }
                val count = (1..keys).joinToString("") { texts(activity.findViewById(R.id.resultAnimationView))["$it"] ?: "" }.length
                val page = pager.currentItem
                if (page in 1..3 && count > 0 && count != digits) {
                    val window = windows[page - 1][count - 1]
                    assertTrue("$service page $page digit $count at ${fraction[page]}", fraction[page] > window && fraction[page] < window + 0.01f)
                    reveals += page * 10 + count
                }
                digits = count
            }
            assertEquals(expected(Gson().fromJson(json, LottoResult.LottoResultResponse::class.java)), drawn)
            assertEquals(List(2) { (11..14).toList() }.flatten() + List(3) { (21..25).toList() }.flatten() + (31..36), reveals)
            Host.close()
        }
    }

    @Test
    fun videoPlaysTheIntroThenTheResultInALoop() {
        // Loaded before the screen asks for them, so that it gets these same compositions.
        val names = listOf("intro.zip", "result.json").associateBy {
            LottieCompositionFactory.fromAssetSync(RuntimeEnvironment.getApplication(), it).value
        }
        val played = mutableListOf<String?>()
        // Each play is seen from its start: the listener is there once onCreate has asked for the intro.
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityPostCreated(activity: Activity, state: Bundle?) {
                val view = activity.findViewById<LottieAnimationView>(R.id.animationView)
                view.addAnimatorListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationStart(animation: Animator) { played += names[view.composition] }
                })
            }
            override fun onActivityCreated(activity: Activity, state: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, state: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
        Host.start("VideoActivity")
        play({ played.size >= 4 }) {}
        assertEquals(listOf("intro.zip", "result.json", "result.json", "result.json"), played.take(4))
    }
}
