package net.evnedex.idesk.player

import android.content.Context
import android.os.Looper
import net.evnedex.idesk.data.mediaCache.MediaCacheManager
import net.evnedex.idesk.di.getKtorHttpClient
import net.evnedex.idesk.domain.interactor.world_time.TimezonesInteractor
import net.evnedex.idesk.domain.model.OrientationHolder
import net.evnedex.idesk.domain.repository.TimezonesRepository
import net.evnedex.idesk.player.journal.EventJournal
import net.evnedex.stubs.server.StubServer
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf

/** The player's singletons joined as the app's Dagger graph joins them (see the committed factories). */
internal class TestPlayer(context: Context, timeSource: TimeSource = AndroidTimeSource()) {
    val clock = TrustedClock(timeSource)
    val http = getKtorHttpClient(context, clock)
    val journal = EventJournal(context, http)
    val orientation = OrientationHolder(context)
    val timezones = TimezonesInteractor(TimezonesRepository(context), clock, ScreenTimeZoneProvider(PrefsServerTimeZoneStore(context)))
    val ota = OtaUpdater(context, clock)
    val controller = PlayerController(context, http, clock, timezones, orientation, ota, journal)
    val content = ContentManager(context, http, MediaCacheManager(context, clock), controller, orientation)
    val commands by lazy { CommandExecutor(context, http, controller, content, ota, journal, clock) }
    val ticker by lazy { TickerManager(http, content) }
    val playback by lazy { PlaybackReporter(context, http, content, controller, clock) }
}

/** The stand-in server for one test, with the app's base URL pointed at it. */
class StandIn : ExternalResource() {
    lateinit var server: StubServer

    override fun before() {
        server = StubServer.start(port = 0)
        System.setProperty("idesk.host", server.baseUrl)
    }

    override fun after() {
        server.stop()
        System.clearProperty("idesk.host")
    }
}

/** A device clock the test moves by hand. */
internal class FakeTimeSource(@Volatile var elapsed: Long = 1_000_000, @Volatile var system: Long) : TimeSource {
    override fun elapsedRealtimeMs() = elapsed
    override fun systemTimeMillis() = system
}

/** Waits up to [timeoutMs] for [value] to be non-null, running the main looper meanwhile. */
internal fun <T : Any> eventually(timeoutMs: Long = 15_000, value: () -> T?): T {
    val deadline = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        value()?.let { return it }
        check(System.currentTimeMillis() < deadline) { "timed out" }
        Thread.sleep(20)
    }
}
