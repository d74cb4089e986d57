/*
 * Robolectric tests of VietnamActivity, run against TestServer's data. Before each test the server
 * is touched and Host is set to raw videos; after it, Host is closed. Each test launches the
 * screen, runs it for a few seconds with Host.run, then checks its visible texts, views, menu or
 * the next activity it opens. Tests that change stored files either write a separate day or put
 * the files back in a finally block.
 */
package com.welveza.ml

import android.view.View
import com.welveza.ml.host.Host
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The Vietnam screen's everyday use against the results server's stand-in. */
@RunWith(RobolectricTestRunner::class)
class VietnamScreenTest {
    @Before
    fun server() {
        TestServer.server
        Host.useRawVideos()
    }

    @After
    fun close() = Host.close()

    @Test
    fun openShowsTheLatestDrawAndCountdown() {
        val activity = Host.launch(VietnamActivity::class.java)
        Host.run(3.0)
        val texts = Host.texts(activity)
        // The countdown must show in a form like "5 H : 3 M : 12 S".
        assertTrue(texts.toString(), texts.any { it.matches(Regex("\\d+ H : \\d+ M : \\d+ S")) })
        // setupDate: yesterday before 19:00, today from then on
        assertTrue(texts.toString(), ScreenParts.date(if (ScreenParts.hour() >= 19) 0 else -1) in texts)
        assertTrue(texts.toString(), "A 4549" in texts && "USD836,500.00" in texts && "Horse" in texts)
        assertTrue(texts.toString(), "12/12/2026 Saturday" in texts && "0871/26" in texts)
        assertTrue(texts.toString(), "88213" in texts && "661815" in texts && "5D/6D" in texts)
    }

    @Test
    fun changeDateLoadsThatDayAndEmptyListsForADayWithNothing() {
        TestServer.store("vietnam", -20, TestServer.example("vietnam").replace("A4549", "A1111").replace("0871/26", "0851/26"))
        val activity = Host.launch(VietnamActivity::class.java)
        Host.run(3.0)
        // On the latest day there is no later day to go to, so the right button is hidden. It
        // shows once an older day is picked, and hides again after picking day 0.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.rightButton).visibility)

        Host.click(activity, "dateTextView")
        ScreenParts.pick(-20)
        Host.run(2.0)
        var texts = Host.texts(activity)
        assertTrue(texts.toString(), "A 1111" in texts && "0851/26" in texts && ScreenParts.date(-20) in texts)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.rightButton).visibility)

        // The left button steps one day back, from -20 to -21. The test expects day -21 to show
        // only the empty lists.
        Host.click(activity, "leftButton")
        Host.run(2.0)
        texts = Host.texts(activity)
        assertTrue(texts.toString(), ScreenParts.date(-21) in texts && "A 1111" !in texts)
        ScreenParts.assertShows(activity, activity.empty4dList, activity.empty5d6dList)

        Host.click(activity, "dateTextView")
        ScreenParts.pick(0)
        Host.run(2.0)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.rightButton).visibility)
        assertTrue(Host.texts(activity).contains("A 4549"))
    }

    @Test
    fun infoOpensVietnamJackpotInfoWithItsLogo() {
        val activity = Host.launch(VietnamActivity::class.java)
        Host.run(3.0)
        Host.click(activity, "infoButton")
        val info = Host.follow(activity)
        assertTrue(info.toString(), info is VietnamJackpotInfoActivity)
        assertEquals(R.drawable.v_logo, shadowOf(ScreenParts.toolbar(info).logo).createdFromResId)
    }

    @Test
    fun menuOpensMlAndAlternativeResults() {
        val activity = Host.launch(VietnamActivity::class.java)
        Host.run(3.0)
        val menu = ScreenParts.toolbar(activity).menu
        // The menu hides the item for the screen already open and keeps the other two.
        assertFalse(menu.findItem(R.id.action_vietnam).isVisible)
        assertTrue(menu.findItem(R.id.action_ml).isVisible && menu.findItem(R.id.action_result).isVisible)

        shadowOf(activity).clickMenuItem(R.id.action_ml)
        ScreenParts.assertStarts(activity, ResultActivity::class.java)
        shadowOf(activity).clickMenuItem(R.id.action_result)
        assertTrue(Host.follow(activity) is AlternativeResultActivity)
    }

    @Test
    fun countdownTargetsTodaysDrawBefore19AndTomorrowsFrom19() {
        val activity = Host.launch(VietnamActivity::class.java)
        Host.run(2.0)
        // The two checks sit either side of 19:00, the hour at which, by the test's name, the
        // countdown moves from today's draw to tomorrow's.
        ScreenParts.assertCountdown(activity, { activity.timer }, 18, 59, 19, 25, 0)
        ScreenParts.assertCountdown(activity, { activity.timer }, 19, 0, 19, 25, 1)
        ScreenParts.assertTicksThenStops(activity, activity.timer, 24, 25)
    }

    @Test
    fun openWithNothingStoredShowsTheEmptyLists() {
        // Today's and yesterday's files are deleted, so neither the latest day nor the day before
        // has any results.
        val files = listOf(0, -1).map { File(TestServer.data, "vietnam/results/${TestServer.day(it)}.json") }
        files.forEach { it.delete() }
        try {
            val activity = Host.launch(VietnamActivity::class.java)
            Host.run(3.0)
            ScreenParts.assertShows(activity, activity.empty4dList, activity.empty5d6dList)
            // No prize text in the "A 4549" form may appear.
            assertTrue(Host.texts(activity).none { it.matches(Regex("[A-W] \\d{4}")) })
        } finally {
            // The files are rewritten with the example, not with whatever they held before, so
            // later tests find the usual data.
            files.forEach { it.writeText(TestServer.example("vietnam")) }
        }
    }

    @Test
    fun listsPutEachPrizeWhereTheAdaptersExpectIt() {
        val activity = Host.launch(VietnamActivity::class.java)
        Host.run(3.0)
        ScreenParts.assertLists(activity.replay4dList, activity.live4dList, activity.empty4dList,
            activity.replay5d6dList, activity.live5d6dList, activity.empty5d6dList, "A4549")
    }
}
