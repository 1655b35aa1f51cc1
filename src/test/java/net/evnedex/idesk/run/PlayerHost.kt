package net.evnedex.idesk.run

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Environment
import android.os.Looper
import android.os.SystemClock
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.test.platform.app.InstrumentationRegistry
import java.io.File
import java.nio.file.Files
import java.time.Duration
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import net.evnedex.idesk.BuildConfig
import net.evnedex.idesk.IdeskApplication
import net.evnedex.idesk.stopWatchdog
import net.evnedex.stubs.server.StubServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowStatFs

/**
 * The start command's host (tools/run-player.sh, README): the player as a TV box starts it — the
 * manifest's application, then the launcher activity on a 1920x1080 landscape screen — against the
 * stand-in server, in real time, with the remote's keys read from standard input. Not a test: run
 * only by the script. Settings are the system properties `idesk.run.*` the script passes.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = IdeskApplication::class, qualifiers = "w1920dp-h1080dp-land")
// The application is created only after its data folder points at the state folder.
@LazyApplication(LazyLoad.ON)
class PlayerHost {
    private val seconds = setting("seconds", "0").toLong()
    private val stateDir = File(setting("state", "run/state")).absoluteFile
    private val outDir = File(setting("out", "run/screens")).absoluteFile
    private val shotEveryMs = setting("every", "5").toLong() * 1000
    private val pngs = System.getProperty("robolectric.graphicsMode") == "NATIVE"

    private var shots = 0
    private var lastTexts = ""
    private val boundCodes = mutableSetOf<String>()

    @Test
    fun run() {
        // A server already running (--server), or the stand-in started here with its state beside the app's.
        val external = setting("server", "").trimEnd('/')
        val server = if (external.isEmpty()) StubServer.start(setting("port", "8080").toInt(), File(stateDir, "server")) else null
        val baseUrl = server?.baseUrl ?: external
        System.setProperty("idesk.host", baseUrl)
        println("Сервер: $baseUrl")
        println("Привязать код с экрана: curl -X POST $baseUrl/admin/pairings/bind -d '{\"code\":\"КОД\"}'")

        // The app's files and preferences live in the state folder: Robolectric's data folder
        // for the package becomes a link to it before the application exists.
        val appDir = File(stateDir, "app").apply { mkdirs() }
        val dataDir = RuntimeEnvironment.getTempDirectory().createIfNotExists(BuildConfig.APPLICATION_ID + "-dataDir")
        Files.delete(dataDir)
        Files.createSymbolicLink(dataDir, appDir.toPath())
        // The box's system reports the real size and free space of its data partition (Robolectric: 0 bytes).
        val blocks = { bytes: Long -> (bytes / ShadowStatFs.BLOCK_SIZE).coerceAtMost(Int.MAX_VALUE.toLong()).toInt() }
        ShadowStatFs.registerStats(Environment.getDataDirectory(), blocks(appDir.totalSpace), blocks(appDir.freeSpace), blocks(appDir.usableSpace))
        try {
            val app = RuntimeEnvironment.getApplication()
            check(app.filesDir.canonicalFile.startsWith(appDir.canonicalFile)) { "данные приложения не в ${appDir.path}: ${app.filesDir}" }
            println("Состояние: ${stateDir.path}, снимки экрана: ${outDir.path}")
            println("Команды: key DPAD_UP|DPAD_DOWN|DPAD_LEFT|DPAD_RIGHT|DPAD_CENTER|MENU|BACK|..., shot, wait N, quit")

            val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)
                ?: error("нет активности LAUNCHER в манифесте")
            @Suppress("UNCHECKED_CAST")
            val activityClass = Class.forName(launch.component!!.className) as Class<Activity>
            // A TV box: no touch screen, so focus moves with the remote's keys; frames at 60 Hz, on
            // the host's clock: unpaused, animations would move the clock on by themselves.
            InstrumentationRegistry.getInstrumentation().setInTouchMode(false)
            ShadowChoreographer.setFrameDelay(Duration.ofMillis(16))
            ShadowChoreographer.setPaused(true)
            Robolectric.buildActivity(activityClass, launch).setup()
            play(server)
        } finally {
            stopWatchdog()
            Files.deleteIfExists(dataDir)
            server?.stop()
        }
    }

    /** Runs the main looper with the clock until the time is up, input ends or `quit`. */
    private fun play(server: StubServer?) {
        val input = LinkedBlockingQueue<String>()
        Thread({
            System.`in`.bufferedReader().forEachLine { input.put(it.trim()) }
            input.put(EOF)
        }, "player-stdin").apply { isDaemon = true }.start()

        val looper = shadowOf(Looper.getMainLooper())
        val start = System.currentTimeMillis()
        var last = System.nanoTime()
        var nextShot = 0L
        var nextTexts = 0L
        var waitUntil = 0L
        while (seconds <= 0 || System.currentTimeMillis() - start < seconds * 1000) {
            val line = if (System.currentTimeMillis() < waitUntil) null.also { Thread.sleep(20) } else input.poll(20, TimeUnit.MILLISECONDS)
            val now = System.nanoTime()
            looper.idleFor(Duration.ofNanos(now - last))
            last = now
            // Robolectric lays the screen out only when a window is drawn (native graphics) or
            // never (hidden windows): the host does at every pass, as the Compose test rule does.
            windows().forEach(::layOut)
            val words = line?.split(Regex("\\s+")).orEmpty()
            when (words.firstOrNull()) {
                null, "" -> {}
                EOF, "quit" -> break
                "key" -> words.drop(1).forEach(::key)
                "shot" -> shot("shot-%03d".format(++shots))
                "wait" -> waitUntil = System.currentTimeMillis() + (words.getOrNull(1)?.toDoubleOrNull() ?: 1.0).times(1000).toLong()
                else -> println("Неизвестная команда: $line")
            }
            val wall = System.currentTimeMillis()
            if (wall >= nextTexts) {
                nextTexts = wall + 1000
                val texts = texts()
                if (texts != lastTexts) println("--- экран %tT ---\n%s".format(wall, texts))
                lastTexts = texts
                server?.pendingPairings()?.map { it.code }?.filter { boundCodes.add(it) }?.forEach {
                    println("Привязать: curl -X POST ${server.baseUrl}/admin/pairings/bind -d '{\"code\":\"$it\"}'")
                }
            }
            if (wall >= nextShot) {
                nextShot = wall + shotEveryMs
                shot("screen")
            }
        }
        shot("screen")
    }

    /**
     * A remote key, down and up, as the system delivers it: to the topmost focusable window (the
     * activity's, or a dialog over it), which gets the window focus, through its input pipeline
     * (the activity's dispatchKeyEvent, then focus navigation when nothing took the key).
     */
    private fun key(name: String) {
        val code = KeyEvent.keyCodeFromString("KEYCODE_" + name.uppercase())
        if (code == KeyEvent.KEYCODE_UNKNOWN) return println("Неизвестная клавиша: $name")
        val windows = windows().filter { it.isAttachedToWindow }
        val target = windows.lastOrNull { ((it.layoutParams as? WindowManager.LayoutParams)?.flags ?: 0) and
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE == 0 } ?: return
        windows.filter { it !== target && it.hasWindowFocus() }.forEach { it.viewRootImpl.windowFocusChanged(false) }
        if (!target.hasWindowFocus()) target.viewRootImpl.windowFocusChanged(true)
        val down = SystemClock.uptimeMillis()
        for (action in listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)) {
            target.viewRootImpl.dispatchInputEvent(KeyEvent(down, SystemClock.uptimeMillis(), action, code, 0))
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /** [name].txt with the visible texts and, under native graphics, [name]-N.png of each window. */
    private fun shot(name: String) {
        outDir.mkdirs()
        File(outDir, "$name.txt").writeText(texts() + "\n")
        if (!pngs) return
        windows().forEachIndexed { index, view ->
            if (view.width == 0 || view.height == 0) return@forEachIndexed
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            File(outDir, "$name-$index.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            bitmap.recycle()
        }
        if (name != "screen") println("Снимок: ${File(outDir, name).path}.*")
    }

    /** The windows' root views, the activity's first, then dialogs and popups. */
    private fun windows(): List<View> {
        val global = Class.forName("android.view.WindowManagerGlobal")
        val instance = global.getMethod("getInstance").invoke(null)
        @Suppress("UNCHECKED_CAST")
        return (global.getDeclaredField("mViews").apply { isAccessible = true }.get(instance) as List<View>).toList()
    }

    @OptIn(ExperimentalComposeUiApi::class)
    private fun layOut(view: View) {
        if (view is RootForTest) view.measureAndLayoutForTest()
        if (view is ViewGroup) (0 until view.childCount).forEach { layOut(view.getChildAt(it)) }
    }

    /** The texts of every window: Compose semantics (text, field, description) and TextViews. */
    private fun texts(): String = windows().flatMapIndexed { index, root ->
        val texts = mutableListOf<String>()
        // Texts in the focused element are marked "> ".
        fun node(node: SemanticsNode, inFocus: Boolean) {
            if (!node.layoutInfo.isPlaced) return
            val focused = inFocus || node.config.getOrNull(SemanticsProperties.Focused) == true
            val mark = if (focused) "> " else ""
            node.config.getOrNull(SemanticsProperties.ContentDescription)?.forEach { texts += "$mark[$it]" }
            node.config.getOrNull(SemanticsProperties.Text)?.forEach { texts += mark + it.text }
            node.config.getOrNull(SemanticsProperties.EditableText)?.let { texts += "$mark«${it.text}»" }
            node.children.forEach { node(it, focused) }
        }
        fun view(view: View) {
            if (view.visibility != View.VISIBLE) return
            if (view is RootForTest) node(view.semanticsOwner.unmergedRootSemanticsNode, false)
            if (view is TextView) texts += view.text.toString()
            if (view is ViewGroup) (0 until view.childCount).forEach { view(view.getChildAt(it)) }
        }
        view(root)
        listOf("# окно $index") + texts.filter { it.isNotBlank() }
    }.joinToString("\n")

    private companion object {
        const val EOF = "\u0000eof"
        fun setting(name: String, default: String): String =
            System.getProperty("idesk.run.$name")?.takeIf { it.isNotEmpty() } ?: default
    }
}
