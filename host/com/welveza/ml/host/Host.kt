package com.welveza.ml.host

import android.app.Activity
import android.app.DatePickerDialog
import android.app.Service
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.media.MediaPlayer
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.airbnb.lottie.model.animatable.AnimatableTextFrame
import com.airbnb.lottie.model.layer.Layer
import org.robolectric.RuntimeEnvironment
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowContextImpl
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.util.DataSource
import java.io.DataInputStream
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

/**
 * The host's part, which a device does for the app: the media decoder's clip lengths, the passing
 * of time on the main looper, a user's taps, creating the manifest's services that the app binds,
 * and starting and finishing the activities that the app asks for. The start (AppStart) and the
 * tests both drive the app through it.
 */
object Host {
    private val rawFolder = File("src/main/res/raw")
    private val activities = mutableMapOf<Activity, ActivityController<out Activity>>()
    private val services = mutableMapOf<String, ServiceController<out Service>>()

    /** Creates and shows an activity, with the manifest's services ready to be bound. */
    fun <T : Activity> launch(type: Class<T>, intent: Intent? = null): T {
        // The device's clock tells today's date: Android's own System.currentTimeMillis (the main
        // looper's clock here, which starts at the epoch) is set to the real time before the start.
        if (SystemClock.uptimeMillis() < System.currentTimeMillis()) SystemClock.setCurrentTimeMillis(System.currentTimeMillis())
        provideServices()
        val controller = Robolectric.buildActivity(type, intent).setup()
        activities[controller.get()] = controller
        return controller.get()
    }

    /**
     * Starts a manifest activity from outside the app by its class name (e.g. VideoActivity), as the
     * system does for `am start`: only an exported one.
     */
    fun start(name: String): Activity {
        val app = RuntimeEnvironment.getApplication()
        val info = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_ACTIVITIES).activities!!
            .first { it.name == name || it.name.endsWith(".$name") }
        check(info.exported) { "${info.name} is not exported" }
        @Suppress("UNCHECKED_CAST")
        return launch(Class.forName(info.name) as Class<Activity>, Intent().setClassName(app, info.name))
    }

    /**
     * Each service of the manifest that is not there (at the start, or since the app stopped it),
     * created for the app to bind, as Android's service manager does.
     */
    private fun provideServices() {
        val app = RuntimeEnvironment.getApplication()
        val info = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_SERVICES)
        for (name in info.services!!.map { it.name }.filter { it !in services }) {
            @Suppress("UNCHECKED_CAST")
            val controller = Robolectric.buildService(Class.forName(name) as Class<Service>).create()
            val intent = Intent().setComponent(ComponentName(app, name))
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, ComponentName(app, name),
                controller.get().onBind(intent))
            services[name] = controller
        }
    }

    /**
     * The app stopped a service (unbound, as its activities unbind first): Android's service manager
     * destroys it there and then, so its socket forwards nothing more; what it forwarded before is
     * handled while the activity that stops it still has its views.
     */
    internal fun stopped(intent: Intent) {
        services.remove(intent.component?.className)?.destroy()
    }

    /** Ends the activities and services, as closing the app does. */
    fun close() {
        services.values.forEach { it.destroy() }
        services.clear()
        shadowOf(Looper.getMainLooper()).idle()
        activities.values.forEach { it.pause().stop().destroy() }
        activities.clear()
    }

    /**
     * MediaPlayer learns each raw clip's length from the clip itself, as a decoder would, and
     * reports its first frame drawn (MEDIA_INFO_VIDEO_RENDERING_START) 40 ms into playback.
     */
    fun useRawVideos() {
        val context = RuntimeEnvironment.getApplication()
        ShadowMediaPlayer.setMediaInfoProvider { source ->
            // A DataSource tells its URI only through equals: match it against each clip's URI.
            val clip = rawFolder.listFiles()!!.firstOrNull {
                val id = context.resources.getIdentifier(it.nameWithoutExtension, "raw", context.packageName)
                source == DataSource.toDataSource("android.resource://${context.packageName}/$id")
            }
            ShadowMediaPlayer.MediaInfo(if (clip == null) 0 else mp4Duration(clip), 0).apply {
                if (clip != null) scheduleInfoAtOffset(40, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0)
            }
        }
    }

    /** The movie header's duration, in milliseconds. */
    private fun mp4Duration(clip: File): Int {
        val bytes = clip.readBytes()
        val at = String(bytes, Charsets.ISO_8859_1).indexOf("mvhd")
        val input = DataInputStream(bytes.inputStream(at + 4, 20))
        val version = input.readUnsignedByte()
        input.skipBytes(if (version == 1) 19 else 11)
        val timescale = input.readInt()
        val duration = if (version == 1) input.readLong() else input.readInt().toLong() and 0xffffffffL
        return (duration * 1000 / timescale).toInt()
    }

    /**
     * Lets the main looper run for the given time, while other threads (network) run for a tenth of
     * it. Its tasks run one at a time, so that an animation's frames (each of which moves the clock
     * on) stop at that time too, as a display's would.
     */
    fun run(seconds: Double) {
        val looper = shadowOf(Looper.getMainLooper())
        repeat((seconds * 10).toInt()) {
            Thread.sleep(10)
            val end = SystemClock.uptimeMillis() + 100
            while (looper.nextScheduledTaskTime.toMillis() in 1..end) looper.runOneTask()
            ShadowSystemClock.advanceBy(Duration.ofMillis(maxOf(0, end - SystemClock.uptimeMillis())))
        }
    }

    /**
     * The activity that the app started last, created and shown, or the same one when it started
     * none. A cleared task finishes the old one, which stops its service in its onDestroy.
     */
    fun follow(activity: Activity): Activity {
        val intent: Intent = shadowOf(activity).nextStartedActivity ?: return activity
        if (intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0) {
            activities.remove(activity)?.pause()?.stop()?.destroy()
        }
        @Suppress("UNCHECKED_CAST")
        return launch(Class.forName(intent.component!!.className) as Class<Activity>, intent)
    }

    /** Turns the device: the activity is made again from its saved state, as a configuration change does. */
    @Suppress("UNCHECKED_CAST")
    fun <T : Activity> rotate(activity: T): T {
        val controller = activities.remove(activity)!!.recreate()
        activities[controller.get()] = controller
        return controller.get() as T
    }

    /** Taps the first shown view with that id name. */
    fun click(activity: Activity, idName: String) {
        val id = activity.resources.getIdentifier(idName, "id", activity.packageName)
        val view = views(activity.window.decorView).first { it.id == id && it.isShown }
        view.performClick()
    }

    /** Picks a date in the date picker that is open. */
    fun pickDate(year: Int, month: Int, day: Int) {
        val dialog = ShadowDialog.getLatestDialog() as DatePickerDialog
        dialog.updateDate(year, month - 1, day)
        dialog.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick()
    }

    /** The texts that the window shows, in layout order: a Lottie view's text layers on one line. */
    fun texts(activity: Activity): List<String> {
        return views(activity.window.decorView).filter { it.isShown }.mapNotNull {
            when (it) {
                is TextView -> it.text.toString()
                is LottieAnimationView -> lottieTexts(it).joinToString(" ")
                else -> null
            }
        }.filter { it.isNotBlank() }
    }

    /** Each text layer's text as the view draws it: the document's text, or what its TextDelegate gives for it. */
    private fun lottieTexts(view: LottieAnimationView): List<String> {
        val field = Layer::class.java.getDeclaredField("text").apply { isAccessible = true }
        return view.composition?.layers.orEmpty().filter { it.layerType == Layer.LayerType.TEXT }.map { layer ->
            val text = (field.get(layer) as AnimatableTextFrame).keyframes.first().startValue!!.text
            (view.drawable as? LottieDrawable)?.textDelegate?.getTextInternal(text) ?: text
        }
    }

    fun views(root: View): List<View> {
        if (root !is ViewGroup) return listOf(root)
        return listOf(root) + (0 until root.childCount).flatMap { views(root.getChildAt(it)) }
    }

    fun screenshot(activity: Activity, file: File) {
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}

/** The device's ContextImpl, whose stopService also ends the service (Host.stopped). */
@Implements(className = "android.app.ContextImpl")
class HostContextImpl : ShadowContextImpl() {
    @Implementation
    override fun stopService(name: Intent): Boolean = super.stopService(name).also { Host.stopped(name) }
}
