package com.welveza.ml

import android.app.Activity
import android.media.MediaPlayer
import android.os.Message
import android.view.View
import com.airbnb.lottie.LottieAnimationView
import com.welveza.ml.host.Host
import com.welveza.ml.models.ResultListObject
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * The live draw and the socket's disconnect on both results screens: the
 * stand-in's socket plays short scripts, a step at a time, to the screen's bound service; the rules
 * of the placement go to the screen's Messenger as the service sends them.
 */
@RunWith(RobolectricTestRunner::class)
class LiveDrawTest {
    @Before
    fun server() {
        TestServer.server
        Host.useRawVideos()
    }

    @After
    fun close() {
        Host.close()
        for (service in listOf("ml", "vietnam")) File(TestServer.data, "$service/live.json").delete()
    }

    /** One screen as these tests drive it; both screens have the same members under the same names. */
    private class Screen(val activity: Activity, val service: String) {
        private val ml get() = activity as ResultActivity
        private val vietnam get() = activity as VietnamActivity
        private val isMl = activity is ResultActivity
        val isLive get() = if (isMl) ml.isLive else vietnam.isLive
        val isPlaying get() = if (isMl) ml.isPlaying else vietnam.isPlaying
        val selection get() = if (isMl) ml.currentSelection else vietnam.currentSelection
        val lists: List<List<ResultListObject>>
            get() = if (isMl) listOf(ml.live4dList, ml.live5d6dList, ml.liveJackpotList)
            else listOf(vietnam.live4dList, vietnam.live5d6dList, vietnam.liveJackpotList)
        val socket get() = if (isMl) TestServer.server.mlSocket else TestServer.server.vietnamSocket
        val texts get() = Host.texts(activity)
        /** Where a shuffler page's clip is, in ms. */
        fun position(page: Int): Int {
            val fragment = if (isMl) ml.shufflerPagerAdapter.mFragmentList[page] else vietnam.shufflerPagerAdapter.mFragmentList[page]
            return (fragment.javaClass.getMethod("getMMediaPlayer").invoke(fragment) as MediaPlayer).currentPosition
        }

        /** A socket event as the service hands it on: code 6 (status) or 7 (result), its arguments as obj. */
        fun send(entry: String) {
            val event = JSONObject(entry)
            val message = Message.obtain(null, if (event.getString("event") == "result") 7 else 6,
                arrayOf<Any>(event.getJSONObject("data")))
            (if (isMl) ml.getMessenger() else vietnam.messenger).send(message)
        }
    }

    private fun screen(service: String) =
        Screen(Host.launch(if (service == "ml") ResultActivity::class.java else VietnamActivity::class.java), service)

    private fun stored(jackpot: String = "", fiveD: String = "", sixD: String = "") =
        """{"4D":{"first_prize":"","second_prize":"","third_prize":"","special_prize":[],"consolation_prize":[],""" +
            """"sequence":[]},"5D":{"first_prize":"$fiveD","second_prize":"","third_prize":""},"6D":{"first_prize":""" +
            """"$sixD"},"jackpot":{"first_prize":"","second_prize":"","third_prize":"","special_prize":[$jackpot],""" +
            """"consolation_prize":[]},"jppool":1250000.0}"""

    private fun result(game: String, selection: String, data: String, progress: Int, state: Int = 0,
                       stored: String = stored()) =
        """{"delay":0,"event":"result","data":{"data":"$data","selection":"$selection","game_name":"$game",""" +
            """"progress":$progress,"sequence_state":$state,"stored_result":$stored}}"""

    private fun status(game: String) = """{"delay":0,"event":"status","data":{"state":"loop_number","game":"$game"}}"""

    /** The stand-in plays these entries to the screen's socket now. */
    private fun play(screen: Screen, vararg entries: String) {
        TestServer.live(screen.service, entries.joinToString(",", "[", "]"))
        screen.socket.playLive().get()
    }

    private fun until(what: String, done: () -> Boolean) {
        var steps = 0
        while (!done()) {
            assertTrue("waited for $what", ++steps < 240)
            Host.run(0.5)
        }
    }

    /** The first special prize of the service's stored draw, as its cell shows it, e.g. "A 9098". */
    private fun storedSpecial(service: String) =
        JSONObject(TestServer.example(service)).getJSONObject("4D").getJSONArray("special_prize").getString(0)
            .let { "${it[0]} ${it.substring(1)}" }

    /**
     * The screen opens with the first result of the draw on the socket (it builds the shuffler
     * pages and goes live); the same result again plays.
     */
    private fun goLive(service: String): Screen {
        TestServer.live(service, listOf(status("4D"), result("INTRO", "", "", 0),
            result("4D", "special_prize", "C6269", 42)).joinToString(",", "[", "]"))
        val screen = screen(service)
        until("the shuffler") { screen.isPlaying }
        play(screen, result("4D", "special_prize", "C6269", 42), result("4D", "special_prize", "C6269", 19, 1))
        until("the 4D special prize in its cell") { "C 6269" in screen.texts }
        assertTrue(screen.isLive)
        // A letter's progress counts seconds of its 20 s clip, as of its animation.
        assertTrue(screen.position(0) >= 19000)
        return screen
    }

    private fun liveDraw(service: String) {
        val screen = goLive(service)
        play(screen, result("4D", "third_prize", "C6269", 19, 1))
        until("the 3rd prize, its special copy masked") { "C ----" in screen.texts }
        assertTrue(screen.position(4) >= 19000)
        play(screen, status("5D"), result("5D", "first_prize", "69539", 51))
        until("the 5D 1st prize and its lower prizes") { screen.texts.containsAll(listOf("69539", "? 9539", "??? 39")) }
        play(screen, status("6D"), result("6D", "first_prize", "037378", 51))
        until("the 6D prize") { screen.texts.containsAll(listOf("037378", "03737 ?", "???? 78")) }
        play(screen, status("jackpot"), result("jackpot", "special_prize", "A464526", 51))
        until("the jackpot prize, without its letter") { "464526" in screen.texts }

        play(screen, result("OUTRO", "", "", 0))
        until("the outro's end and the stored draw") { !screen.isLive && storedSpecial(service) in screen.texts }
        val fireworks = screen.activity.findViewById<LottieAnimationView>(R.id.fireworksAnimationView)
        assertNotNull("fireworks after the outro", fireworks.composition)
    }

    @Test
    fun mlLiveDrawShowsEachNumberThenTheOutro() = liveDraw("ml")

    @Test
    fun vietnamLiveDrawShowsEachNumberThenTheOutro() = liveDraw("vietnam")

    private fun disconnect(service: String) {
        val screen = goLive(service)
        play(screen, status("jackpot"), result("jackpot", "special_prize", "A464526", 51, stored = stored(sixD = "037378")))
        until("the jackpot prize") { "464526" in screen.texts }
        assertTrue(screen.texts.contains("0 H : 0 M : 0 S"))

        play(screen, """{"delay":0,"event":"disconnect"}""")
        until("the stored draw back") { storedSpecial(service) in screen.texts }
        assertTrue(!screen.isLive && !screen.isPlaying)
        assertTrue(screen.texts.any { it.matches(Regex("\\d+ H : \\d+ M : \\d+ S")) && it != "0 H : 0 M : 0 S" })
        val (fourD, fiveD, jackpot) = screen.lists
        assertEquals(listOf(35, 28, 35), screen.lists.map { it.size })
        assertEquals("C", fourD[9].value)
        assertEquals("", fiveD[4].value)
        assertEquals("A", jackpot[7].value)
    }

    @Test
    fun mlDisconnectResetsTheLiveScreen() = disconnect("ml")

    @Test
    fun vietnamDisconnectResetsTheLiveScreen() = disconnect("vietnam")

    /**
     * Leaving a screen from its menu mid-draw: its onDestroy stops its service, so what the service
     * forwarded before is handled while the screen still has its views, and nothing comes after.
     */
    @Test
    fun menuLeavesAScreenDuringItsDraw() {
        TestServer.live("vietnam", listOf(status("4D"), result("INTRO", "", "", 0)).joinToString(",", "[", "]"))
        val ml = screen("ml")
        Host.run(3.0)
        ml.send(result("4D", "special_prize", "C6269", 42))
        shadowOf(ml.activity).clickMenuItem(R.id.action_vietnam)
        val vietnam = Screen(Host.follow(ml.activity), "vietnam")
        until("Vietnam's draw") { vietnam.isLive }
        shadowOf(vietnam.activity).clickMenuItem(R.id.action_ml)
        assertTrue(Host.follow(vietnam.activity) is ResultActivity)
        Host.run(3.0)
    }

    /** Where handleSocketResult puts each game's prize, and the selection names it records. */
    private fun placement(service: String) {
        val screen = screen(service)
        Host.run(3.0)
        val (fourD, fiveD, jackpot) = screen.lists
        fun send(entry: String, selection: String? = null) {
            screen.send(entry)
            Host.run(2.0)
            if (selection != null) assertEquals(selection, screen.selection)
        }

        // A static status stops the countdown and opens the stage on its placeholder picture.
        send("""{"event":"status","data":{"state":"static","game":"4D"}}""")
        assertTrue(screen.texts.contains("0 H : 0 M : 0 S"))
        assertTrue(screen.activity.findViewById<View>(R.id.relativeLayout).height > 0)
        // The first result of a session only builds the shuffler pages.
        send(result("4D", "consolation_prize", "W8963", 42), "4D Consolation Prize")
        assertTrue(screen.isLive && screen.isPlaying)
        assertEquals("W", fourD[33].value)
        send(result("4D", "consolation_prize", "W8963", 42))
        assertEquals("W8963", fourD[33].value)
        // A drawn cell keeps its number; the same state again plays nothing.
        send(result("4D", "consolation_prize", "W1111", 42))
        assertEquals("W8963", fourD[33].value)
        send(result("4D", "special_prize", "M0437", 42), "4D Special Prize")
        assertEquals("M0437", fourD[20].value)
        send(result("4D", "third_prize", "M0437", 19, 1), "4D Third Prize")
        until("the 3rd prize shown") { fourD[5].show }
        assertEquals(listOf("M0437", "M----"), listOf(fourD[5].value, fourD[20].value))

        send(status("6D"))
        send(result("6D", "first_prize", "037378", 51), "6D First Prize")
        assertEquals(listOf("037378", "03737 ?", "? 37378", "03 ????"),
            listOf(fiveD[15].value, fiveD[17].value, fiveD[18].value, fiveD[26].value))
        // A jackpot result also fills what the stored result holds of the other games and the
        // jackpot, and their tabs show it.
        send(status("jackpot"))
        send(result("jackpot", "first_prize", "H799619", 51, stored = stored("\"B693610\"", "27789", "037378")),
            "Jackpot First Prize")
        assertEquals(listOf("H799619", "B693610"), listOf(jackpot[3].value, jackpot[8].value))
        assertTrue(screen.texts.toString(), screen.texts.containsAll(listOf("799619", "693610", "27789", "? 7789")))
        send(result("jackpot", "second_prize", "A734670", 51), "Jackpot Second Prize")
        send(result("jackpot", "third_prize", "E767445", 51), "Jackpot Third Prize")
        send(result("jackpot", "consolation_prize", "W136849", 51), "Jackpot Consolation Prize")
        assertEquals(listOf("A734670", "E767445", "W136849"), listOf(jackpot[4].value, jackpot[5].value, jackpot[33].value))

        send(status("5D"))
        send(result("5D", "second_prize", "46488", 51), "5D Second Prize")
        send(result("5D", "third_prize", "75369", 51), "5D Third Prize")
        assertEquals(listOf("27789", "46488", "75369"), listOf(fiveD[4].value, fiveD[5].value, fiveD[6].value))
        assertEquals("??? 89", fiveD[12].value)
    }

    @Test
    fun mlPlacesEachGamesPrize() = placement("ml")

    @Test
    fun vietnamPlacesEachGamesPrize() = placement("vietnam")
}
