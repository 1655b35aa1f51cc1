/*
 * Queues one command of each kind on the StandIn server and runs a TestPlayer until each command
 * has a result. The command executor is attached to a Robolectric activity. The controller is
 * paired with the device token, then started. Results are polled with eventually, in the order the
 * commands were queued. The restart command is queued last and on its own, because acknowledging
 * it is followed by killing the process.
 */
package net.evnedex.idesk.player

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Process
import androidx.test.core.app.ApplicationProvider
import java.util.zip.ZipInputStream
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import net.evnedex.idesk.StandIn
import net.evnedex.idesk.eventually
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowProcess

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CommandExecutorTest {
    @get:Rule val standIn = StandIn()

    @Test
    fun eachCommandTypeGivesItsResult() {
        val server = standIn.server
        val token = server.createDevice()
        val deviceId = server.deviceId(token)
        // The device has no broadcast assigned.
        server.assignContent(deviceId, null)
        // Builds the payload that tells open_settings which screen to open.
        val target = { name: String -> Json.parseToJsonElement("""{"target": "$name"}""").jsonObject }
        val ids = listOf(
            server.queueCommand(deviceId, "screenshot"),
            server.queueCommand(deviceId, "collect_logs"),
            server.queueCommand(deviceId, "diagnostics"),
            server.queueCommand(deviceId, "refresh"),
            server.queueCommand(deviceId, "open_settings", target("datetime")),
            server.queueCommand(deviceId, "open_settings", target("overlay")),
            server.queueCommand(deviceId, "update"),
            server.queueCommand(deviceId, "reboot_tv"),
        )
        val player = TestPlayer(ApplicationProvider.getApplicationContext<Context>())
        player.commands.attach(Robolectric.buildActivity(Activity::class.java).setup().get())
        player.commands.start()
        player.content.start()
        player.controller.onPaired(token)
        player.controller.start()

        // eventually retries until commandResult is non-null, for one command at a time.
        val results = ids.map { id -> eventually { server.commandResult(id) } }
        // Eight names need component6 to component8, declared at the bottom, because List provides
        // only the first five.
        val (screenshot, logs, diagnostics, refresh, datetime, overlay, update, unknown) = results
        // The first six commands must report done. The whole result is passed as the message so a
        // failure shows it.
        listOf(screenshot, logs, diagnostics, refresh, datetime, overlay).forEach { assertEquals(it.toString(), "done", it.text("status")) }
        assertEquals(ids[0], server.uploads("screenshot").single().commandId)
        val archive = server.uploads("logs").single()
        assertEquals(ids[1], archive.commandId)
        // The logs upload is a zip; its entry names are read until nextEntry returns null.
        val entries = ZipInputStream(archive.file.inputStream()).use { zip ->
            generateSequence { zip.nextEntry?.name }.toList()
        }
        assertTrue(entries.toString(), "device.txt" in entries)
        val checks = diagnostics.getValue("result").jsonObject.getValue("checks").jsonArray
        assertTrue(checks.any { it.jsonObject.text("group") == "network" })
        // update and the unsupported reboot_tv both fail, the latter with a fixed message.
        assertEquals("failed", update.text("status"))
        assertEquals("failed", unknown.text("status"))
        assertEquals("Unsupported command: reboot_tv", unknown.text("error"))

        // Restart acknowledges first, then ends the process.
        val restart = server.queueCommand(deviceId, "restart")
        // Called so the newly queued command is picked up.
        player.controller.wake()
        assertEquals("done", eventually { server.commandResult(restart) }.text("status"))
        // takeIf turns false into null, so eventually keeps polling until the process has been
        // killed.
        eventually { ShadowProcess.wasKilled(Process.myPid()).takeIf { it } }
    }

    /**
     * Null when the key is missing.
     */
    private fun JsonObject.text(key: String) = get(key)?.jsonPrimitive?.content

    private operator fun <T> List<T>.component6() = get(5)
    private operator fun <T> List<T>.component7() = get(6)
    private operator fun <T> List<T>.component8() = get(7)
}
