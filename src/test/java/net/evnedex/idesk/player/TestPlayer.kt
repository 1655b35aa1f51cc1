/*
 * Wires the player's components by hand, in dependency order. A single TrustedClock over the given
 * TimeSource feeds the HTTP client, the time zones, the updater and the media cache. The
 * controller is built before the content manager that takes it. The commands, ticker and playback
 * parts are lazy and created on first access, so a test creates only the ones it touches.
 */
package net.evnedex.idesk.player

import android.content.Context
import net.evnedex.idesk.data.mediaCache.MediaCacheManager
import net.evnedex.idesk.di.getKtorHttpClient
import net.evnedex.idesk.domain.interactor.world_time.TimezonesInteractor
import net.evnedex.idesk.domain.model.OrientationHolder
import net.evnedex.idesk.domain.repository.TimezonesRepository
import net.evnedex.idesk.player.journal.EventJournal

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

/** A device clock the test moves by hand. */
internal class FakeTimeSource(@Volatile var elapsed: Long = 1_000_000, @Volatile var system: Long) : TimeSource {
    override fun elapsedRealtimeMs() = elapsed
    override fun systemTimeMillis() = system
}
