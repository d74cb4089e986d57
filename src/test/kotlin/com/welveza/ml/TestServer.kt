package com.welveza.ml

import stubs.ResultsServer
import java.io.File
import java.nio.file.Files
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * One results server stand-in for the whole test run (HttpManager keeps its first base URL), on a
 * data folder of its own: the example draw of stubs/data stored for the days before and after
 * 22:00 the app may open on, and no live script until a test writes one.
 */
object TestServer {
    val data: File = Files.createTempDirectory("ml-data").toFile()
    val server: ResultsServer by lazy {
        for (service in listOf("ml", "vietnam")) {
            File("stubs/data/$service").copyRecursively(File(data, service))
            File(data, "$service/live.json").delete()
            for (days in 0 downTo -1) store(service, days, example(service))
        }
        ResultsServer.start(data).also { it.setSystemProperties() }
    }

    fun example(service: String): String = File("stubs/data/$service/results/20261212.json").readText()

    /** The day that many days from today, as the API names it. */
    fun day(days: Int): String {
        val cal = Calendar.getInstance()
        cal.add(Calendar.DATE, days)
        return SimpleDateFormat("yyyyMMdd", Locale.UK).format(cal.time)
    }

    fun store(service: String, days: Int, json: String) {
        File(data, "$service/results/${day(days)}.json").writeText(json)
    }

    fun live(service: String, script: String) {
        File(data, "$service/live.json").writeText(script)
    }
}
