/*
 * Checks the transport schedule path, from the repository through the remote data source to its
 * disk cache, against a local HTTP server. The server records every request URI and answers with
 * whatever JSON answer holds. This lets the test swap the reply or stop the server between calls
 * to the same repository. It checks the request URL for an airport departure query, the decoded
 * station and flight, and that the saved answer is kept apart by cell type and by day.
 */
package net.evnedex.idesk.domain.datasource.yandex_schedule

import android.app.Application
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.time.LocalDate
import java.time.OffsetDateTime
import kotlinx.coroutines.runBlocking
import kotlinx.datetime.LocalDateTime
import net.evnedex.idesk.data.model.cells.base.CellType
import net.evnedex.idesk.data.model.yandex_schedule.ScheduleDiskCache
import net.evnedex.idesk.di.getKtorHttpClient
import net.evnedex.idesk.domain.interactor.world_time.TimezonesInteractor
import net.evnedex.idesk.domain.model.yandex_schedule.EventType
import net.evnedex.idesk.domain.model.yandex_schedule.StationType
import net.evnedex.idesk.domain.model.yandex_schedule.TransportType
import net.evnedex.idesk.domain.repository.TimezonesRepository
import net.evnedex.idesk.domain.repository.YandexScheduleRepositoryImpl
import net.evnedex.idesk.player.AndroidTimeSource
import net.evnedex.idesk.player.PrefsServerTimeZoneStore
import net.evnedex.idesk.player.ScreenTimeZoneProvider
import net.evnedex.idesk.player.TrustedClock
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

// A bare Application: the data layer needs only a Context, not the player started.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class YandexScheduleRemoteDataSourceTest {

    /**
     * Filled on the server's handler thread and read by the test after each call.
     */
    private val requests = mutableListOf<String>()
    /**
     * Volatile because the test thread swaps the reply while the server thread reads it.
     */
    @Volatile private var answer = SCHEDULE

    /**
     * Bound to loopback on port 0, so the system picks a free port. The server starts as soon as
     * the test instance is built.
     */
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
        createContext("/") { exchange ->
            requests += exchange.requestURI.toString()
            // Every path gets the same 200 JSON reply. The content length is the UTF-8 byte count
            // of the body, which differs from the string length because the text holds Cyrillic.
            val body = answer.toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json")
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        start()
    }

    @After
    fun tearDown() {
        // The test itself may have stopped it already.
        runCatching { server.stop(0) }
        System.clearProperty("idesk.host")
    }

    @Test
    fun scheduleIsCachedAndServedFromDiskWhenTheNextRequestFails() = runBlocking {
        // Points the client at this server; tearDown clears the property again.
        System.setProperty("idesk.host", "http://${server.address.hostString}:${server.address.port}")
        val context = ApplicationProvider.getApplicationContext<Context>()
        val clock = TrustedClock(AndroidTimeSource())
        val timezones = TimezonesInteractor(
            TimezonesRepository(context),
            clock,
            ScreenTimeZoneProvider(PrefsServerTimeZoneStore(context)),
        )
        val repository = YandexScheduleRepositoryImpl(
            YandexScheduleRemoteDataSource(getKtorHttpClient(context, clock), timezones, ScheduleDiskCache(context)),
        )
        val day = LocalDate.of(2025, 7, 2)

        // Only one request has gone out by now, which requests.single() below also checks.
        val fresh = repository.schedule(CellType.Airport, EventType.Departure, "SVO", day)!!
        // Double slashes are collapsed before comparing, so the check does not depend on how the
        // base URL and path are joined.
        assertEquals(
            "/api/v1/services/transport_schedule/airport?date=2025-07-02&type=departure&airport_code=SVO",
            requests.single().replace("//", "/"),
        )
        assertEquals("Шереметьево", fresh.station.title)
        assertEquals(StationType.Airport, fresh.station.stationType)
        assertEquals(TransportType.Plane, fresh.station.transportType)
        val flight = fresh.schedules.single()
        // departure keeps the wall-clock time written in the server's string. atMs is the absolute
        // instant of that same string, with its offset applied.
        assertEquals(LocalDateTime(2025, 7, 2, 18, 5), flight.departure)
        assertEquals(OffsetDateTime.parse("2025-07-02T18:05:00+03:00").toInstant().toEpochMilli(), flight.atMs)

        // An empty answer does not replace the saved schedule.
        answer = SCHEDULE.replace(Regex("\"schedules\": \\[.*]"), "\"schedules\": []")
        // The regex has no DOTALL, so it works only because the schedules array sits on one line
        // of SCHEDULE. Its greedy match ends at that array's closing bracket, the last one on the
        // line.
        assertEquals(fresh, repository.schedule(CellType.Airport, EventType.Departure, "SVO", day))

        // The server is gone: the saved answer is shown; a day never fetched has nothing.
        server.stop(0)
        assertEquals(fresh, repository.schedule(CellType.Airport, EventType.Departure, "SVO", day))
        assertNull(repository.schedule(CellType.Airport, EventType.Departure, "SVO", day.plusDays(1)))
        // The railway board at the same code has its own entry.
        assertNull(repository.schedule(CellType.Railway, EventType.Departure, "SVO", day))
    }

    private companion object {
        /**
         * A single departure. Its offset is what the atMs check relies on, and the schedules array
         * must stay on one line for the regex above.
         */
        val SCHEDULE = """{"success": true, "data": {"date": "2025-07-02T00:00:00+03:00", "type": "departure",
            "station": {"title": "Шереметьево", "station_type": "airport", "transport_type": "plane"},
            "schedules": [{"number": "SU 1402", "title": "Москва — Екатеринбург", "carrier": "Аэрофлот", "vehicle": "Airbus A320", "departure": "2025-07-02T18:05:00+03:00", "days": "ежедневно"}]}}"""
    }
}
