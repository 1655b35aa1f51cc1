/*
 * Tests the airport and railway timetable cells against the stub server. Each test serves a
 * timetable, then supplies the cell's view models through a hand-made ViewModelStoreOwner, filled
 * under the keys the cell looks up. The airport test checks that flights whose time has passed are
 * marked, and that switching airports brings the other view model's data on screen. The railway
 * test stops the server and recomposes with fresh view models, to show the timetable still comes
 * back. Every owner and view model is kept in a list, so tests can inspect their state and stopAll
 * can clear the stores.
 */
package net.evnedex.idesk.ui.cells.schedule

import android.content.Context
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.test.core.app.ApplicationProvider
import java.time.LocalDate
import java.time.OffsetDateTime
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import net.evnedex.idesk.data.model.yandex_schedule.ScheduleDiskCache
import net.evnedex.idesk.di.getKtorHttpClient
import net.evnedex.idesk.domain.datasource.yandex_schedule.YandexScheduleRemoteDataSource
import net.evnedex.idesk.domain.interactor.YandexScheduleInteractorImpl
import net.evnedex.idesk.domain.interactor.world_time.TimezonesInteractor
import net.evnedex.idesk.domain.repository.TimezonesRepository
import net.evnedex.idesk.domain.repository.YandexScheduleRepositoryImpl
import net.evnedex.idesk.player.AndroidTimeSource
import net.evnedex.idesk.player.PrefsServerTimeZoneStore
import net.evnedex.idesk.player.ScreenTimeZoneProvider
import net.evnedex.idesk.player.TrustedClock
import net.evnedex.idesk.ui.cells.ShowCell
import net.evnedex.idesk.ui.cells.board
import net.evnedex.idesk.ui.cells.schedule.YandexScheduleViewModel.UiState
import net.evnedex.stubs.server.StubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1920dp-h1080dp-land")
class ScheduleCellsTest {
    @get:Rule val compose = createComposeRule()

    /**
     * lateinit because startServer creates it before each test; the railway test stops it midway,
     * before stopAll runs.
     */
    private lateinit var server: StubServer
    private val context: Context get() = ApplicationProvider.getApplicationContext()
    /**
     * Every owner made, so that stopAll can clear each store.
     */
    private val owners = mutableListOf<ViewModelStoreOwner>()
    /**
     * Kept in creation order: in the railway test, index 1 is the second run's view model.
     */
    private val viewModels = mutableListOf<YandexScheduleViewModel>()

    @Before fun startServer() {
        server = StubServer.start()
        // JVM-wide, which is why stopAll clears it again.
        System.setProperty("idesk.host", server.baseUrl)
    }

    @After fun stopAll() {
        // Clearing a ViewModelStore calls onCleared on each view model it holds.
        owners.forEach { it.viewModelStore.clear() }
        server.stop()
        System.clearProperty("idesk.host")
    }

    /**
     * Stands where the Hilt activity stands: holds, under each key the cell's hiltViewModel() asks for,
     * a view model made of the parts the app's graph joins (network client, disk cache, screen clock).
     */
    private fun ownerFor(vararg keys: String): ViewModelStoreOwner {
        val clock = TrustedClock(AndroidTimeSource())
        val timezones = TimezonesInteractor(
            TimezonesRepository(context), clock, ScreenTimeZoneProvider(PrefsServerTimeZoneStore(context)),
        )
        // One clock, client and data source per owner, shared by all view models made in it.
        val source = YandexScheduleRemoteDataSource(getKtorHttpClient(context, clock), timezones, ScheduleDiskCache(context))
        val store = ViewModelStore()
        // One view model per key, each with its own interactor and repository over the shared
        // source.
        for (key in keys) {
            val viewModel = YandexScheduleViewModel(YandexScheduleInteractorImpl(YandexScheduleRepositoryImpl(source)), timezones)
            viewModels += viewModel
            store.put(key, viewModel)
        }
        return object : ViewModelStoreOwner {
            override val viewModelStore = store
        }.also { owners += it }
    }

    /** The server's timetable for [code]: one flight [minutesAgo] gone and one due in an hour, each way, on every date asked. */
    private fun serve(kind: String, code: String, transport: String, numbers: List<String>) {
        // Now plus the given minutes, nanoseconds dropped, in ISO offset form; -10 gives a flight
        // already gone, 60 one still due.
        val at = { minutes: Long -> OffsetDateTime.now().plusMinutes(minutes).withNano(0).toString() }
        for (type in listOf("departure", "arrival")) {
            // numbers holds departures gone and due, then arrivals gone and due: SU 1400 left, SU
            // 1402 leaves, SU 1401 landed, SU 1403 lands.
            val (gone, due) = if (type == "departure") numbers[0] to numbers[1] else numbers[2] to numbers[3]
            // The time field is named after the type, so departure entries carry a departure time
            // and arrival entries an arrival time.
            val data = Json.parseToJsonElement(
                """{"date": "${LocalDate.now()}", "type": "$type",
                    "station": {"title": "Станция $code", "station_type": "airport", "transport_type": "$transport"},
                    "schedules": [
                      {"number": "$gone", "title": "Москва — Казань", "carrier": "Аэрофлот", "$type": "${at(-10)}", "days": "ежедневно"},
                      {"number": "$due", "title": "Москва — Сочи", "carrier": "Аэрофлот", "$type": "${at(60)}", "days": "ежедневно"}]}""",
            ).jsonObject
            // The same timetable is served for yesterday, today and tomorrow, whichever of these
            // dates the cell requests.
            for (day in -1L..1L) server.setTransportSchedule(kind, code, LocalDate.now().plusDays(day).toString(), type, data)
        }
    }

    private fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    /**
     * Fails with a cast error unless the view model has loaded, and single() needs exactly one
     * station board.
     */
    private fun loaded(vm: YandexScheduleViewModel) = (vm.uiState.value as UiState.Loaded).boards.single()

    @Test
    fun airportCellLoadsDeparturesAndArrivalsAndMarksPastFlights() {
        serve("airport", "SVO", "plane", listOf("SU 1400", "SU 1402", "SU 1401", "SU 1403"))
        // Only the airport code changes between the two boards this builds.
        val airport = { code: String -> board("""{"id": 3, "timeout": 10, "board_id": 7, "cell_type": "airport",
            "airport_codes": [{"code": "$code", "name": "Аэропорт"}]}""") }
        var cell by mutableStateOf(airport("SVO"))
        // Both airport keys are filled before composing, so the switch to VKO finds its view model
        // in the same owner.
        val owner = ownerFor("schedule:Airport:SVO", "schedule:Airport:VKO")
        compose.setContent { CompositionLocalProvider(LocalViewModelStoreOwner provides owner) { cell.ShowCell() } }

        // All four numbers on screen means both departures and arrivals were drawn.
        compose.waitUntil(10_000) { listOf("SU 1400", "SU 1402", "SU 1401", "SU 1403").all(::shown) }
        // The SVO view model, made first by ownerFor.
        val station = loaded(viewModels.first())
        // The flight 10 minutes ago is marked past and the one due in 60 minutes is not; arrivals
        // below follow the same rule.
        assertEquals(listOf("SU 1400" to true, "SU 1402" to false), station.departures.map { it.item.number to it.isPast })
        assertEquals(listOf("SU 1401" to true, "SU 1403" to false), station.arrivals.map { it.item.number to it.isPast })

        // The cell is given another airport: its view model for that airport loads it.
        serve("airport", "VKO", "plane", listOf("SU 1500", "SU 1502", "SU 1501", "SU 1503"))
        // Changing this state swaps the board inside the same composition.
        cell = airport("VKO")
        compose.waitUntil(10_000) { shown("SU 1502") && shown("SU 1503") }
    }

    @Test
    fun railwayCellFallsBackToTheDiskCacheWhenTheServerIsGone() {
        serve("railway", "s9600213", "train", listOf("7001", "7003", "7002", "7004"))
        val cell = board("""{"id": 4, "timeout": 30, "board_id": 7, "cell_type": "railway",
            "railway_codes": [{"code": "s9600213", "name": "Казанский вокзал"}]}""", layout = "vertical")
        // Bumping run rebuilds the cell under key(run), dropping its old composition state, and
        // hands it the second owner.
        var run by mutableIntStateOf(0)
        // Two owners under the same key, each with its own source and view model, so the second
        // run starts with nothing in memory.
        val runs = listOf(ownerFor("schedule:Railway:s9600213"), ownerFor("schedule:Railway:s9600213"))
        compose.setContent {
            key(run) { CompositionLocalProvider(LocalViewModelStoreOwner provides runs[run]) { cell.ShowCell() } }
        }
        compose.waitUntil(10_000) { shown("7003") && shown("7004") }

        // Stopped before the second run, which then has no server to load from.
        server.stop()
        run = 1 // the cell comes back with a fresh view model and no server to ask
        // The second view model itself must reach Loaded, not just the text.
        compose.waitUntil(10_000) { shown("7003") && shown("7004") && viewModels[1].uiState.value is UiState.Loaded }
        // The same departures as served to the first run, in the same order.
        assertEquals(listOf("7001", "7003"), loaded(viewModels[1]).departures.map { it.item.number })
    }
}
