/*
 * Polls the ticker endpoint and publishes its items per board only while content is ready and some
 * scheduled board has the ticker enabled. The init collector reduces content state to a (version,
 * any ticker enabled) pair, and collectLatest cancels the running poll loop whenever that pair
 * changes, so a new content version restarts polling with an immediate refresh.
 */
package net.evnedex.idesk.player

import io.ktor.client.HttpClient
import javax.inject.Inject
import javax.inject.Named
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import net.evnedex.idesk.data.player.PlayerResult
import net.evnedex.idesk.data.player.TickerItem
import net.evnedex.idesk.data.player.ticker
import timber.log.Timber

@Singleton
class TickerManager @Inject constructor(
    @Named("https://api.i-desk.pro") private val httpClient: HttpClient,
    contentManager: ContentManager,
) {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val _items = MutableStateFlow<Map<Long, List<TickerItem>>>(emptyMap())

    /** Актуальный бегущий текст, сгруппированный по board_id. */
    val items: StateFlow<Map<Long, List<TickerItem>>> = _items.asStateFlow()

    init {
        // Опрашиваем iDesk раз в 15 минут только если в расписании есть доски с включённым ticker.
        scope.launch {
            contentManager.state
                .map { (it as? ContentState.Ready)?.let { s -> s.version to s.broadcast.blocks.any { b -> b.board.tickerEnabled } } }
                .distinctUntilChanged()
                .collectLatest { state ->
                    if (state == null || !state.second) {
                        // Not ready, or no board wants a ticker: stale items are dropped at once.
                        _items.value = emptyMap()
                        return@collectLatest
                    }
                    refresh()
                    // This loop ends only when collectLatest cancels it for the next distinct
                    // pair.
                    while (true) {
                        delay(REFRESH_INTERVAL_MS)
                        refresh()
                    }
                }
        }
    }

    private suspend fun refresh() {
        when (val result = httpClient.ticker()) {
            is PlayerResult.Success -> {
                // Null data yields an empty map; with duplicate board ids the last entry wins.
                // Failures keep the previous map.
                _items.value = result.data?.boards.orEmpty().associate { it.boardId to it.items }
            }
            else -> Timber.w("ticker: %s", result)
        }
    }

    private companion object {
        /**
         * 15 × 60,000 = 900,000 ms.
         */
        const val REFRESH_INTERVAL_MS = 15 * 60_000L
    }
}
