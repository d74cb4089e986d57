package com.welveza.ml.host

import android.app.Activity
import org.robolectric.RuntimeEnvironment
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import stubs.ResultsServer
import java.io.File

/**
 * Starts the app as a user would, in its host (see README: ./start.sh). It starts the results
 * server's stand-in on a data folder, points the app's settings at it, launches the manifest's
 * launcher activity, lets it run, does the user's actions, then prints what the screen shows and
 * saves a screenshot.
 *
 * Properties: start.data (folder, stubs/data), start.seconds (how long to run first, 10),
 * start.actions (comma-separated: click:<id>, menu:<id>, pick:<yyyy-MM-dd>, wait:<seconds>, live,
 * disconnect, start:<exported activity's class name>, rotate), start.screenshot (PNG file, start.png).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @Test
    fun start() {
        val server = ResultsServer.start(File(System.getProperty("start.data", "stubs/data")))
        server.setSystemProperties()
        Host.useRawVideos()
        val context = RuntimeEnvironment.getApplication()
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val launcher = Class.forName(launch.component!!.className) as Class<Activity>
        var activity = Host.launch(launcher, launch)
        Host.run(System.getProperty("start.seconds", "10").toDouble())

        for (action in System.getProperty("start.actions", "").split(",").filter { it.isNotBlank() }) {
            val (verb, argument) = (action.trim() + ":").split(":")
            println("> $action")
            when (verb) {
                "click" -> Host.click(activity, argument)
                "menu" -> org.robolectric.Shadows.shadowOf(activity).clickMenuItem(
                    activity.resources.getIdentifier(argument, "id", activity.packageName))
                "pick" -> argument.split("-").map { it.toInt() }.let { Host.pickDate(it[0], it[1], it[2]) }
                "wait" -> Host.run(argument.toDouble())
                "start" -> activity = Host.start(argument)
                "rotate" -> activity = Host.rotate(activity)
                "live" -> server.playLive()
                "disconnect" -> server.stopSockets()
                else -> throw IllegalArgumentException("unknown action $action")
            }
            Host.run(1.0)
            activity = Host.follow(activity)
        }

        println("== ${activity.javaClass.simpleName} shows:")
        Host.texts(activity).forEach { println(it) }
        val file = File(System.getProperty("start.screenshot", "start.png"))
        Host.screenshot(activity, file)
        println("== screenshot: ${file.absolutePath}")
        Host.close()
        server.stop()
    }
}
