package com.welveza.ml

import com.welveza.ml.host.Host
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import java.io.File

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

    private val empty = """{"4D":{"first_prize":"","second_prize":"","third_prize":"","special_prize":[],""" +
        """"consolation_prize":[],"sequence":[]},"5D":{"first_prize":"","second_prize":"","third_prize":""},""" +
        """"6D":{"first_prize":""},"jackpot":{"first_prize":"","second_prize":"","third_prize":"",""" +
        """"special_prize":[],"consolation_prize":[]},"jppool":1250000.0}"""

    private fun result(game: String, selection: String, data: String, progress: Int, state: Int = 0) =
        """{"delay":0,"event":"result","data":{"data":"$data","selection":"$selection","game_name":"$game",""" +
            """"progress":$progress,"sequence_state":$state,"stored_result":$empty}}"""

    private fun status(game: String) = """{"delay":0,"event":"status","data":{"state":"loop_number","game":"$game"}}"""

    var svc = "ml"
    private fun play(vararg entries: String) {
        TestServer.live(svc, entries.joinToString(",", "[", "]"))
        (if (svc == "ml") TestServer.server.mlSocket else TestServer.server.vietnamSocket).playLive().get()
    }

    private fun dumpv(a: VietnamActivity, label: String) {
        println("== $label live=${a.isLive} playing=${a.isPlaying}")
        println(" 4d " + a.live4dList.mapIndexed { i, it -> "$i:${it.value}/${it.show}" })
        println(" 5d " + a.live5d6dList.mapIndexed { i, it -> "$i:${it.value}/${it.show}" })
        println(" jp " + a.liveJackpotList.mapIndexed { i, it -> "$i:${it.value}/${it.show}" })
    }

    @Test
    fun exploreV() {
        ShadowLog.stream = System.out
        svc = "vietnam"
        val a = Host.launch(VietnamActivity::class.java)
        Host.run(3.0)
        play(status("4D"), result("INTRO", "", "", 0))
        Host.run(2.0)
        play(result("4D", "special_prize", "H9149", 42, 0))
        Host.run(1.0)
        play(result("4D", "special_prize", "H9149", 42, 0))
        Host.run(1.0)
        dumpv(a, "after 4D state0")
        play(result("4D", "special_prize", "H9149", 19, 1))
        Host.run(3.0)
        dumpv(a, "after ABC")
        play(result("4D", "special_prize", "J2584", 42, 0))
        Host.run(1.0)
        play(result("4D", "special_prize", "J2584", 19, 1))
        Host.run(3.0)
        dumpv(a, "after ABC2")
        play(result("4D", "third_prize", "H9149", 18, 1))
        Host.run(3.0)
        dumpv(a, "after 3rd")
        play(status("5D"), result("5D", "first_prize", "69539", 50))
        Host.run(3.0)
        dumpv(a, "after 5D")
        play(status("6D"), result("6D", "first_prize", "037378", 50))
        Host.run(3.0)
        dumpv(a, "after 6D")
        play(status("jackpot"), result("jackpot", "special_prize", "A464526", 50))
        Host.run(3.0)
        dumpv(a, "after jackpot")
        play(result("OUTRO", "", "", 0))
        Host.run(4.0)
        dumpv(a, "after outro")
    }

    private fun dump(a: ResultActivity, label: String) {
        println("== $label live=${a.isLive} playing=${a.isPlaying}")
        println(" 4d " + a.live4dList.mapIndexed { i, it -> "$i:${it.value}/${it.show}" })
        println(" 5d " + a.live5d6dList.mapIndexed { i, it -> "$i:${it.value}/${it.show}" })
        println(" jp " + a.liveJackpotList.mapIndexed { i, it -> "$i:${it.value}/${it.show}" })
        println(" texts " + Host.texts(a))
    }

    fun explore() {
        ShadowLog.stream = System.out
        val a = Host.launch(ResultActivity::class.java)
        var t = System.currentTimeMillis()
        Host.run(3.0)
        println("run 3.0 took ${System.currentTimeMillis() - t}")
        play(status("4D"), result("INTRO", "", "", 0))
        val iv = a.findViewById<com.airbnb.lottie.LottieAnimationView>(R.id.introAnimationView)
        while (iv.visibility != 0) Host.run(0.1)
        repeat(30) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
            println("i=${it} now=${android.os.SystemClock.uptimeMillis()} intro p=${iv.progress} anim=${iv.isAnimating} vis=${iv.visibility} dur=${iv.duration}")
        }
        Host.run(2.0)
        play(result("4D", "special_prize", "C6269", 0, 0))
        Host.run(1.0)
        play(result("4D", "special_prize", "C6269", 40, 0))
        Host.run(1.0)
        dump(a, "after 4D state0")
        play(result("4D", "special_prize", "C6269", 18, 1))
        t = System.currentTimeMillis()
        Host.run(3.0)
        println("run 3.0 took ${System.currentTimeMillis() - t}")
        dump(a, "after ABC")
        play(result("4D", "third_prize", "C6269", 18, 1))
        Host.run(3.0)
        dump(a, "after 3rd")
        play(status("5D"), result("5D", "first_prize", "69539", 50))
        Host.run(3.0)
        dump(a, "after 5D")
        play(status("6D"), result("6D", "first_prize", "037378", 50))
        Host.run(3.0)
        dump(a, "after 6D")
        play(status("jackpot"), result("jackpot", "special_prize", "A464526", 50))
        Host.run(3.0)
        dump(a, "after jackpot")
        play(result("OUTRO", "", "", 0))
        val intro = a.findViewById<com.airbnb.lottie.LottieAnimationView>(R.id.introAnimationView)
        val fw = a.findViewById<com.airbnb.lottie.LottieAnimationView>(R.id.fireworksAnimationView)
        repeat(24) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
            println("t=${it * 0.5} intro p=${intro.progress} anim=${intro.isAnimating} vis=${intro.visibility} dur=${intro.duration} fw p=${fw.progress} anim=${fw.isAnimating} vis=${fw.visibility} live=${a.isLive}")
        }
    }
    private fun <A> whole(a: A, lists: () -> List<List<com.welveza.ml.models.ResultListObject>>, live: () -> Boolean, service: String, socket: stubs.LiveSocket) where A : android.app.Activity {
        ShadowLog.stream = System.out
        var last = ""
        var wasLive = false
        val t0 = System.currentTimeMillis()
        var n = 0
        while (!(wasLive && !live()) && n < 600) {
            Host.run(1.0); n++
            println("tick $n live=${live()} " + lists()[0].joinToString(" ") { if (it.show) it.value else "(${it.value})" })
            if (live()) { wasLive = true; last = lists().joinToString("\n") { l -> l.joinToString(" ") { if (it.show) it.value else "(${it.value})" } } }
        }
        println("== $service done after $n s virtual, ${System.currentTimeMillis() - t0} ms real\n$last")
        println(Host.texts(a))
    }

    @Test
    fun wholeMl() {
        File(TestServer.data, "ml/live.json").writeText(File("stubs/data/ml/live.json").readText())
        val a = Host.launch(ResultActivity::class.java)
        whole(a, { listOf(a.live4dList, a.live5d6dList, a.liveJackpotList) }, { a.isLive }, "ml", TestServer.server.mlSocket)
    }

    @Test
    fun wholeVietnam() {
        File(TestServer.data, "vietnam/live.json").writeText(File("stubs/data/vietnam/live.json").readText())
        val a = Host.launch(VietnamActivity::class.java)
        whole(a, { listOf(a.live4dList, a.live5d6dList, a.liveJackpotList) }, { a.isLive }, "vietnam", TestServer.server.vietnamSocket)
    }
}
