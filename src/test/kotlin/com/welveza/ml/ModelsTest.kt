/*
 * Checks how Gson maps the server's JSON onto the app's models. The result tests use a Gson that
 * reads booleans through HttpManager's adapter and fill a result wrapper with its nested games.
 * The live test reads a result event and its stored result with a plain Gson. Both of those tests
 * then write the parsed objects out with Java serialization, so a model that is not Serializable
 * fails there.
 */
package com.welveza.ml

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.welveza.ml.http.HttpManager
import com.welveza.ml.models.DateResponse
import com.welveza.ml.models.LiveResult
import com.welveza.ml.models.LottoResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.ByteArrayOutputStream
import java.io.ObjectOutputStream

/** The JSON rules the screens rest on: the server's booleans and the result and live shapes. */
@RunWith(RobolectricTestRunner::class)
class ModelsTest {
    /**
     * Boolean::class.java is the primitive boolean type on the JVM, so the adapter handles the
     * models' non-null Boolean fields such as success.
     */
    private val gson = GsonBuilder().registerTypeAdapter(Boolean::class.java, HttpManager.BooleanTypeAdapter()).create()

    @Test
    fun successReadsTrueFalseAndOneZero() {
        assertTrue(gson.fromJson("""{"success":1,"data":5}""", DateResponse::class.java).success)
        assertFalse(gson.fromJson("""{"success":0,"data":5}""", DateResponse::class.java).success)
        assertTrue(gson.fromJson("""{"success":true,"data":5}""", DateResponse::class.java).success)
        assertFalse(gson.fromJson("""{"success":false,"data":5}""", DateResponse::class.java).success)
        // Among numbers, only 1 reads as true: 2 reads as false here, as 0 does.
        assertFalse(gson.fromJson("""{"success":2,"data":5}""", DateResponse::class.java).success)
    }

    @Test
    fun resultJsonFillsTheWrapper() {
        val json = """{"success":1,"results":{"entry":"Entry 1","4D":{"date":"Dec 15, 2026 12:00:00 AM",
            "first_prize":"A1234","second_prize":"B2345","third_prize":"C3456",
            "special_prize":["D0001","E0002"],"consolation_prize":["N0003"],"sequence":["D","E","N"]},
            "5D":{"first_prize":"12345","second_prize":"23456","third_prize":"34567"},
            "6D":{"first_prize":"123456"},"zodiac":{"first_prize":"05"},
            "jackpot":{"first_prize_money":"1000.5","winner":"2"},"jppool":123456.78,
            "jpbonus":{"first_prize":{"unit":"1","number":"2","percent":"3","prize":"4"}}}}"""
        // The JSON keys differ from the model names ("results", "4D", "jppool", "jpbonus"), so
        // this checks each of those mappings.
        val wrapper = gson.fromJson(json, LottoResult.LottoResultWrapper::class.java)
        assertTrue(wrapper.success)
        val result = wrapper.result
        assertEquals("Entry 1", result.entry)
        assertEquals("A1234", result.fourD.firstPrize)
        assertEquals(listOf("D0001", "E0002"), result.fourD.specialPrize)
        assertEquals(listOf("D", "E", "N"), result.fourD.sequence)
        assertEquals("23456", result.fiveD.secondPrize)
        assertEquals("123456", result.sixD.firstPrize)
        assertEquals("05", result.zodiac.firstPrize)
        // The jackpot's firstPrize is filled from the "first_prize_money" key.
        assertEquals("1000.5", result.jackpot.firstPrize)
        // The 0.001 delta keeps the double comparison from failing on rounding.
        assertEquals(123456.78, result.jackpotPool, 0.001)
        assertEquals("4", result.jackpotBonus.firstPrize.prize)
        // The screens hand the draw to the shuffler pages in their arguments, which a saved state writes out.
        ObjectOutputStream(ByteArrayOutputStream()).writeObject(wrapper)
    }

    @Test
    fun liveResultEventIsRead() {
        val json = """{"data":"K5678","action_count":3,"action_size":23,"selection":"special_prize","game":1,
            "game_name":"4D","progress":12,"duration":44,"sequence_state":1,
            "stored_result":{"4D":{"first_prize":"","special_prize":["K5678"],"sequence":["K"]},
            "5D":{},"6D":{},"jackpot":{},"jppool":10.0,"jpbonus":{"first_prize":{"unit":"1"}}}}"""
        // The event has both "game" (a number) and "game_name"; gameName must come from
        // "game_name".
        val live = Gson().fromJson(json, LiveResult::class.java)
        assertEquals("K5678", live.data)
        assertEquals("4D", live.gameName)
        assertEquals("special_prize", live.selection)
        // state is read from "sequence_state".
        assertEquals(1, live.state)
        assertEquals(12, live.progress)
        assertEquals(listOf("K5678"), live.storedResult.fourD.specialPrize)
        assertEquals(listOf("K"), live.storedResult.fourD.sequence)
        // writeObject throws NotSerializableException if the stored result, or any object nested
        // in it, is not Serializable.
        ObjectOutputStream(ByteArrayOutputStream()).writeObject(live.storedResult)
    }
}
