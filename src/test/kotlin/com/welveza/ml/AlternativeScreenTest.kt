/*
 * Robolectric tests of AlternativeResultActivity against the local TestServer. Setup writes each
 * game's fixture into the server's data folder for today and the day before, but deletes sabah's
 * files. One test launches the screen and checks cell texts, rebinding, rotation and the menu link
 * to ResultActivity. The other calls buildList directly and checks where each game's numbers land
 * in its flat cell list.
 */
package com.welveza.ml

import androidx.recyclerview.widget.RecyclerView
import com.welveza.ml.host.Host
import com.welveza.ml.models.LottoResult
import com.google.gson.Gson
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The alternative results screen: one tab per game from v2/alternative_result. */
@RunWith(RobolectricTestRunner::class)
class AlternativeScreenTest {
    @Before
    fun server() {
        TestServer.server
        // Offsets 0 and -1 give today's and the previous day's file names through TestServer.day.
        for (game in AlternativeResultActivity.GAMES) for (days in 0 downTo -1) {
            val file = File(TestServer.data, "ml/alternative/$game/${TestServer.day(days)}.json")
            // sabah is left with no stored file, and every other game gets its fixture,
            // overwriting any earlier copy.
            if (game == "sabah") file.delete() else File("stubs/data/ml/alternative/$game/20261212.json").copyTo(file, true)
        }
    }

    @After
    fun close() = Host.close()

    @Test
    fun showsEachGamesStoredResultsAndLeadsBack() {
        var activity = Host.launch(AlternativeResultActivity::class.java)
        Host.run(3.0)
        val texts = Host.texts(activity)
        // toto: the 1st prize bare, the specials lettered from A, the 5D and 6D parts.
        assertTrue(texts.toString(), listOf("8996", "0912", "A 8316", "81601", "? 1601", "10868 ?").all { it in texts })
        // sabah has nothing stored for the day: its layout shows with blank cells.
        assertTrue(texts.contains("Lotto"))
        // Rows bound again keep their letters, and a turned screen, made again, shows the same tabs.
        Host.views(activity.window.decorView).filterIsInstance<RecyclerView>().forEach { it.adapter!!.notifyDataSetChanged() }
        Host.run(1.0)
        assertTrue("A 8316" in Host.texts(activity))
        activity = Host.rotate(activity)
        Host.run(3.0)
        assertTrue("A 8316" in Host.texts(activity))

        // The action_ml menu item must start ResultActivity.
        shadowOf(activity).clickMenuItem(R.id.action_ml)
        assertEquals(ResultActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun listsFollowEachGamesLayout() {
        val toto = Gson().fromJson(File("stubs/data/ml/alternative/toto/20261212.json").readText(), LottoResult::class.java)
        val list = AlternativeResultActivity.buildList("toto", toto)
        // The toto layout is 103 cells long. Cells 5 to 7 hold the three top prizes.
        assertEquals(103, list.size)
        assertEquals(listOf("8996", "2164", "0912"), list.subList(5, 8))
        // The 15 special cells from 9 to 23 hold the fixture's 13 special prizes followed by two
        // blanks.
        assertEquals(toto.specialPrize + listOf("", ""), list.subList(9, 24))
        // Cell 55 holds the "6D" label and cell 57 the 6D number.
        assertEquals(listOf("108681", "6D"), listOf(list[57], list[55]))
        assertEquals(listOf("supreme", "power", "star"), listOf(list[71], list[81], list[90]))

        // With no result at all, magnum still builds its full 63 cells, and cells 44 to 51 are
        // blank.
        val magnum = AlternativeResultActivity.buildList("magnum", null)
        assertEquals(63, magnum.size)
        assertTrue(magnum.filterIndexed { i, _ -> i in 44..51 }.all { it == "" })
        val singapore = Gson().fromJson(File("stubs/data/ml/alternative/singapore_toto/20261212.json").readText(), LottoResult::class.java)
        val sg = AlternativeResultActivity.buildList("singapore_toto", singapore)
        // For singapore_toto, the prize numbers start at index 3, the additional number sits at
        // 10, and the pay rows run from 15 to the end.
        assertEquals(singapore.jackpot.prize, sg.subList(3, 3 + singapore.jackpot.prize.size))
        assertEquals(singapore.jackpot.additional, sg[10])
        assertEquals(singapore.jackpot.pay, sg.subList(15, sg.size))
    }
}
