/*
 * Exercises the OTA updater of the real application. It covers downloads refused for a bad
 * checksum or a foreign package, and a full update offered by heartbeat. That update resumes a
 * partial download, waits for install permission and commits a PackageInstaller session. The
 * StandIn server is a class rule shared by both tests, and the random APK is served from its media
 * directory. Parsing of the downloaded file is faked through the shadow package manager. The
 * install result is sent back through the PendingIntent the updater registered.
 */
package net.evnedex.idesk.player

import android.app.PendingIntent
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageInstaller
import android.os.Environment
import android.os.Handler
import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.io.File
import kotlin.random.Random
import net.evnedex.idesk.IdeskApplication
import net.evnedex.idesk.MainActivity
import net.evnedex.idesk.StandIn
import net.evnedex.idesk.awaitTrue
import net.evnedex.idesk.data.player.PlayerUpdate
import net.evnedex.idesk.stopWatchdog
import net.evnedex.uikit.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.ClassRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowStatFs

@RunWith(RobolectricTestRunner::class)
@Config(application = IdeskApplication::class, qualifiers = "w1920dp-h1080dp-land")
class OtaTest {
    /**
     * An empty rule, because activities are launched through ActivityScenario rather than by the
     * rule.
     */
    @get:Rule val compose = createEmptyComposeRule()

    private val app = ApplicationProvider.getApplicationContext<IdeskApplication>()
    private val ota get() = app.otaUpdater
    /**
     * A fixed seed gives the same 300,000 bytes on every run.
     */
    private val apk = Random(7).nextBytes(300_000)

    @Before fun setUp() {
        // 4 GB free, so the download passes the free-space check.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1_000_000, 1_000_000, 1_000_000)
        // Rewritten before each test because the server is shared and the second test changes this
        // file.
        File(server.mediaDir, "player.apk").writeBytes(apk)
    }

    @After fun tearDown() = stopWatchdog()

    @Test
    fun badChecksumAndForeignPackageAreRefused() {
        val url = "${server.baseUrl}/media/player.apk"
        // A digest of 64 zeros does not match the served file, so the updater refuses it.
        ota.onOffer(PlayerUpdate(2011200, "2.2.0", url, apk.size.toLong(), "0".repeat(64), 0))
        assertTrue(awaitError().endsWith("контрольная сумма APK не совпала"))

        // The checksum now matches, so the refusal has to come from the parsed package name.
        apkParsesAs(2011300, "com.example.other")
        ota.onOffer(PlayerUpdate(2011300, "2.3.0", url, apk.size.toLong(), OtaPolicy.sha256Hex(File(server.mediaDir, "player.apk")), 0))
        assertTrue(awaitError().endsWith("в APK пакет com.example.other, ожидался ${app.packageName}"))
        // After a refusal the updater is back to Idle.
        assertEquals(OtaState.Idle, ota.state.value)
    }

    @Test
    fun heartbeatOfferResumesTheDownloadAndInstallsThroughTheSession() {
        // This offer reaches the updater through the heartbeat, not through a direct onOffer call.
        server.offerUpdate("player.apk", 2011400, "2.4.0")
        // A third is already on disk. The server's copy then changes in that third, so only a
        // download resumed after it passes the checksum.
        File(app.filesDir, "ota").mkdirs()
        File(app.filesDir, "ota/2011400.apk.part").writeBytes(apk.copyOf(100_000))
        File(server.mediaDir, "player.apk").writeBytes(ByteArray(100_000) + apk.copyOfRange(100_000, apk.size))
        // Parsing yields this app's own package at the offered version.
        apkParsesAs(2011400, app.packageName)

        // Collects session ids as the shadow installer finishes them.
        val committed = mutableListOf<Int>()
        app.packageManager.packageInstaller.registerSessionCallback(object : PackageInstaller.SessionCallback() {
            override fun onCreated(sessionId: Int) {}
            override fun onBadgingChanged(sessionId: Int) {}
            override fun onActiveChanged(sessionId: Int, active: Boolean) {}
            override fun onProgressChanged(sessionId: Int, progress: Float) {}
            // Robolectric finishes a session as soon as it is committed.
            override fun onFinished(sessionId: Int, success: Boolean) { committed += sessionId }
        }, Handler(Looper.getMainLooper()))

        // Pairing lets the controller send heartbeats, which carry the offer.
        app.playerController.onPaired(server.createDevice())
        ActivityScenario.launch(MainActivity::class.java).use {
            // The permission note appears first because installs from this app are not yet
            // allowed. Granting it lets the update go on.
            compose.waitUntil(30_000) { shown(app.getString(R.string.ota_permission, "2.4.0")) }
            shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
            // After the 15 s countdown.
            compose.waitUntil(40_000) { shown(app.getString(R.string.ota_installing, "2.4.0")) }
        }
        awaitTrue { committed.isNotEmpty() }
        // Cleared so the final check sees only an error from the install result.
        ota.takeError() // the permission note, shown while it waited
        // A newer version offered now leaves the committed session alone: its result is 2.4.0's.
        ota.onOffer(PlayerUpdate(2011500, "2.5.0", "${server.baseUrl}/media/none.apk", 1, "0".repeat(64), 0))
        Thread.sleep(500) // time enough for a download it wrongly started to change the state
        assertEquals(OtaState.Installing("2.4.0"), ota.state.value)

        // The platform answers through the PendingIntent the session was committed with (sent
        // again until the updater has noted the commit; it ignores repeats).
        val session = committed.single()
        val result = Intent()
            .putExtra(PackageInstaller.EXTRA_SESSION_ID, session)
            .putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_SUCCESS)
        // FLAG_NO_CREATE returns null until the updater has created the intent, so the loop keeps
        // trying. Idling the main looper delivers the broadcast to OtaInstallReceiver.
        awaitTrue {
            PendingIntent.getBroadcast(
                app, session, Intent(app, OtaInstallReceiver::class.java),
                PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_MUTABLE,
            )?.send(app, 0, result)
            shadowOf(Looper.getMainLooper()).idle()
            ota.state.value == OtaState.Idle
        }
        assertEquals(null, ota.takeError()) // a failed install leaves its error here
    }

    /**
     * Registers the package info the shadow returns when the finished file at
     * ota/<versionCode>.apk is parsed.
     */
    private fun apkParsesAs(versionCode: Int, packageName: String) =
        shadowOf(app.packageManager).setPackageArchiveInfo(
            File(app.filesDir, "ota/$versionCode.apk").path,
            PackageInfo().also { it.packageName = packageName; it.longVersionCode = versionCode.toLong() },
        )

    /**
     * Polls until takeError yields a message, then returns it.
     */
    private fun awaitError(): String {
        var error: String? = null
        awaitTrue { ota.takeError().also { error = it } != null }
        return error!!
    }

    /**
     * True once a node with this text exists; assertExists throws otherwise.
     */
    private fun shown(text: String) = runCatching { compose.onNodeWithText(text).assertExists() }.isSuccess

    companion object {
        /**
         * A class rule, so one server serves both tests; the companion getter reaches it from the
         * instance.
         */
        @get:ClassRule @JvmStatic val standIn = StandIn()
        private val server get() = standIn.server
    }
}
