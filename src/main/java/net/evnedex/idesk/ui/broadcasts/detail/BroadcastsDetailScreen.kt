/*
 * Shows a broadcast on the player screen and registers it as a navigation destination. The route
 * composable collects the view model's flows, goes to pairing when the device is unpaired, and
 * shares the playback reporter, error sink and clocks with every tile through composition locals.
 * It shows the loaded screen, a notice or a loader, with any content download drawn on top as a
 * bar or a splash. The loaded screen checks the schedule once a minute, pages to the active block
 * behind a short black curtain, and lays out each board's cells by schema weights, with optional
 * widgets and a ticker.
 */
package net.evnedex.idesk.ui.broadcasts.detail

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import kotlinx.coroutines.delay
import kotlinx.datetime.Instant
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import net.evnedex.idesk.data.model.broadcast.LayoutOrientation
import net.evnedex.idesk.data.player.TickerItem
import net.evnedex.idesk.domain.model.BroadcastBlockEntity
import net.evnedex.idesk.domain.model.BroadcastCurrencyServiceOptionsEntity
import net.evnedex.idesk.player.ContentDownload
import net.evnedex.idesk.player.LocalPlaybackReporter
import net.evnedex.idesk.player.LocalPlayerErrors
import net.evnedex.idesk.player.LocalScreenNow
import net.evnedex.idesk.player.LocalTrustedClock
import net.evnedex.idesk.player.cellIdOrNull
import net.evnedex.idesk.ui.widget.currency.CurrencyWidget
import net.evnedex.idesk.ui.widget.ticker.TickerBar
import net.evnedex.idesk.ui.widget.time.TimeWidget
import net.evnedex.uikit.LoadingComponent
import net.evnedex.uikit.R
import net.evnedex.uikit.theme.IdeskTheme
import net.evnedex.uikit.theme.mainBlue
import net.evnedex.uikit.theme.latoFamily
import net.evnedex.uikit.theme.textStyle

/**
 * One minute in milliseconds, used to wake the schedule loop at the start of each minute.
 */
private const val MINUTE_MS = 60_000L

/**
 * Route string under which the detail screen is registered in the navigation graph.
 */
const val broadcastsDetailScreenRoute = "broadcastsDetailScreenRoute"

/**
 * Adds the detail destination to the graph, passing the controller on so the screen can leave for
 * pairing.
 */
fun NavGraphBuilder.broadcastsDetail(navController: NavController) {
    composable(
        route = broadcastsDetailScreenRoute
    ) {
        BroadcastsDetailScreenRoute(navController = navController)
    }
}

@Composable
private fun BroadcastsDetailScreenRoute(
    navController: NavController,
    model: BroadcastsDetailViewModel = hiltViewModel()
) {
    // Each flow is collected as Compose state, so any emission recomposes this route.
    val uiState by model.uiState.collectAsState()
    val download by model.download.collectAsState()
    val tickerItems by model.tickerItems.collectAsState()
    // Starts as false so nothing navigates before the flow's first value arrives.
    val isUnpaired by model.isUnpaired.collectAsState(initial = false)

    // Keyed on the flag, so it reruns only when pairing status changes. Popping up to the graph id
    // inclusively clears the whole back stack, so back cannot return to this screen.
    LaunchedEffect(isUnpaired) {
        if (isUnpaired) {
            navController.navigate("pairingScreenRoute") {
                popUpTo(navController.graph.id) { inclusive = true }
            }
        }
    }

    // Пока контент не загружен, отчёт о показе остановлен
    LaunchedEffect(uiState) {
        // Reruns on every state change. Any state other than Loaded, including Loading and
        // NotAssigned, marks playback as stopped.
        if (uiState !is BroadcastsDetailViewModel.UiState.Loaded) {
            model.playbackReporter.stopped()
        }
    }

    // Box children stack in order, so the download overlay drawn after the state content sits on
    // top of it.
    Box(Modifier.fillMaxSize()) {
        // A local copy lets the Loaded branch smart-cast, which the delegated property does not
        // allow.
        val uiStateValue = uiState
        // Any state not listed falls through to the empty branch and draws nothing beneath the
        // overlay.
        when (uiStateValue) {
            is BroadcastsDetailViewModel.UiState.Loaded -> {
                // Отчёт о показе, ошибки плеера и часы доступны всем плиткам
                CompositionLocalProvider(
                    LocalPlaybackReporter provides model.playbackReporter,
                    LocalPlayerErrors provides model::reportError,
                    LocalTrustedClock provides model.trustedClock,
                    LocalScreenNow provides model::screenNow
                ) {
                    // Method references let the screen read the model's clocks on each call, not
                    // just once at composition.
                    BroadcastsDetailScreen(
                        loaded = uiStateValue,
                        tickerItems = tickerItems,
                        nowMillis = model::trustedNowMillis,
                        screenNow = model::screenNow,
                        updateTime = model::updateTime,
                        updateCurrency = model::updateCurrency
                    )
                }
            }

            BroadcastsDetailViewModel.UiState.NotAssigned -> {
                // NotAssigned and Blocked share the same full-screen notice and differ only in
                // text.
                PlayerNotice(stringResource(R.string.not_assigned))
            }

            BroadcastsDetailViewModel.UiState.Blocked -> {
                PlayerNotice(stringResource(R.string.account_blocked))
            }

            BroadcastsDetailViewModel.UiState.Loading -> {
                LoadingComponent()
            }

            else -> {}
        }

        // Во время показа загрузка видна полосой внизу, иначе — заставкой на весь экран
        download?.let { progress ->
            when (uiState) {
                is BroadcastsDetailViewModel.UiState.Loaded ->
                    ContentDownloadBar(
                        modifier = Modifier.align(Alignment.BottomCenter),
                        download = progress
                    )

                else -> ContentDownloadSplash(download = progress)
            }
        }
    }
}

/**
 * Сообщение по центру экрана на фирменном фоне.
 */
@Composable
private fun PlayerNotice(text: String) {
    // The background is applied before fillMaxSize, but it still fills the screen because the Box
    // itself takes the full size.
    Box(
        modifier = Modifier
            .background(mainBlue)
            .fillMaxSize()
    ) {
        Text(
            text = text,
            style = textStyle(latoFamily, FontWeight.Bold, 32.sp, 44.sp),
            color = Color.White,
            textAlign = TextAlign.Center,
            modifier = Modifier
                .align(Alignment.Center)
                .padding(horizontal = 96.dp)
        )
    }
}

/**
 * Полноэкранная заставка с ходом загрузки контента.
 */
@Composable
private fun ContentDownloadSplash(download: ContentDownload) {
    Box(
        modifier = Modifier
            .background(mainBlue)
            .fillMaxSize()
    ) {
        Column(
            modifier = Modifier
                .align(Alignment.Center)
                .padding(horizontal = 96.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = stringResource(R.string.download_splash_title),
                style = textStyle(latoFamily, FontWeight.Bold, 40.sp, 48.sp),
                color = Color.White
            )
            // The fraction is truncated to a whole percent, so 0.456 shows as 45. The non-breaking
            // space keeps the number and the sign on one line.
            Text(
                text = "${(download.fraction * 100).toInt()}\u00a0%",
                style = textStyle(latoFamily, FontWeight.Bold, 120.sp, 132.sp),
                color = Color.White,
                modifier = Modifier.padding(top = 24.dp)
            )
            // Shares the fraction with the percent text above, so both always show the same
            // progress.
            LinearProgressIndicator(
                progress = download.fraction,
                modifier = Modifier
                    .padding(top = 24.dp)
                    .width(960.dp)
                    .height(12.dp),
                color = Color.White,
                trackColor = Color.White.copy(alpha = 0.25f)
            )
            // Counts the file in progress as doneFiles + 1, capped at totalFiles. With 2 of 5 done
            // it shows 3 of 5, and with 5 of 5 it stays at 5, not 6. Bytes become megabytes with
            // one decimal, so 1,572,864 bytes gives 1.5. format uses the default locale, so the
            // decimal mark follows it.
            Text(
                text = stringResource(
                    R.string.download_splash_progress,
                    (download.doneFiles + 1).coerceAtMost(download.totalFiles),
                    download.totalFiles,
                    // загружено в мегабайтах
                    (download.downloadedBytes / (1024.0 * 1024)).let { "%.1f".format(it) }
                ),
                style = textStyle(latoFamily, FontWeight.Bold, 28.sp, 36.sp),
                color = Color.White,
                modifier = Modifier.padding(top = 32.dp)
            )
            // Hint text is dimmed to 75% opacity so it reads as secondary to the counters above.
            Text(
                text = stringResource(R.string.download_splash_hint),
                style = textStyle(latoFamily, FontWeight.Normal, 24.sp, 32.sp),
                color = Color.White.copy(alpha = 0.75f),
                textAlign = TextAlign.Center,
                modifier = Modifier.padding(top = 16.dp)
            )
        }
    }
}

/**
 * Полупрозрачная полоса с ходом загрузки поверх идущего контента.
 */
@Composable
private fun ContentDownloadBar(
    modifier: Modifier,
    download: ContentDownload
) {
    // The ARGB alpha of B3 makes the black about 70% opaque, so the content still shows through.
    // The modifier from the caller comes first, which keeps its bottom alignment.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(Color(0xB3000000))
            .padding(horizontal = 24.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // Uses the same capped file counter as the splash, with the whole percent appended after
        // two spaces.
        Text(
            text = stringResource(
                R.string.downloading_content,
                (download.doneFiles + 1).coerceAtMost(download.totalFiles),
                download.totalFiles
            ) + "  ${(download.fraction * 100).toInt()}\u00a0%",
            color = Color.White,
            style = textStyle(latoFamily, FontWeight.Bold, 16.sp, 20.sp)
        )
        // Takes the full bar width and the brand colour, which stands out against the dark
        // background.
        LinearProgressIndicator(
            progress = download.fraction,
            modifier = Modifier
                .fillMaxWidth()
                .height(6.dp),
            color = mainBlue,
            trackColor = Color.White.copy(alpha = 0.3f)
        )
    }
}

/**
 * Every parameter except loaded has a default, so it can run without the view model. In that case
 * the clock is the system time and screenNow converts it to local time in the device zone.
 * updateTime is nullable and passed to TimeWidget unchanged.
 */
@Composable
internal fun BroadcastsDetailScreen(
    loaded: BroadcastsDetailViewModel.UiState.Loaded,
    tickerItems: Map<Long, List<TickerItem>> = emptyMap(),
    nowMillis: () -> Long = { System.currentTimeMillis() },
    screenNow: () -> kotlinx.datetime.LocalDateTime =
        { Instant.fromEpochMilliseconds(nowMillis()).toLocalDateTime(TimeZone.currentSystemDefault()) },
    updateTime: (((String) -> Unit) -> Unit)? = null,
    updateCurrency: (BroadcastCurrencyServiceOptionsEntity, (Double?) -> Unit) -> Unit = { _, _ -> }
) {
    // Каждый блок — отдельная страница
    val pagerState = rememberPagerState(pageCount = { loaded.broadcast.blocks.size })

    // May be null when no reporter is provided, so board reports below are skipped.
    val playbackReporter = LocalPlaybackReporter.current
    // Null means no block is scheduled now. It starts null until the loop's first pass.
    var activeBlock by remember { mutableStateOf<BroadcastBlockEntity?>(null) }
    // активный блок уже хотя бы раз определён по расписанию
    var isActiveResolved by remember { mutableStateOf(false) }
    // затемнение ленты при смене блока
    val curtain = remember { Animatable(0f) }

    // Раз в минуту выбираем активный блок по расписанию и переключаем на него ленту
    LaunchedEffect(loaded.broadcast.blocks, loaded.timeZone) {
        // Forces the first pass through the switch even when the target equals the initial null.
        // isActiveResolved is then set and the first jump happens without a fade-in.
        var isFirst = true
        // Runs until the effect is cancelled, which happens when the blocks or time zone change or
        // the screen leaves composition. The delay at the end waits until the next minute
        // boundary. If nowMillis() % MINUTE_MS is 12,500, it waits 47,500 ms; exactly on a
        // boundary, it waits a full minute.
        while (true) {
            val now = screenNow()

            // The result may be null, which means nothing is scheduled for this minute.
            val targetBlock = loaded.broadcast.blocks.getActive(loaded.timeZone, now)

            // After the first pass, work is done only when the active block changes, so board
            // reports and curtain fades happen once per switch, not every minute.
            if (isFirst || targetBlock != activeBlock) {
                activeBlock = targetBlock
                isActiveResolved = true

                // Reports the new board with the ids of its cells. Cells whose cellIdOrNull gives
                // null are left out of the list.
                activeBlock?.board?.let { placed ->
                    playbackReporter?.boardShown(
                        placed.id,
                        placed.cells.mapNotNull { cell -> cell.cellIdOrNull() }
                    )
                }

                // indexOf gives -1 when the target is null or not in the list, and the check below
                // then skips the scroll.
                val targetPage = loaded.broadcast.blocks.indexOf(targetBlock)
                if (targetPage >= 0 && targetPage != pagerState.currentPage) {
                    // The screen fades to black over 150 ms, jumps to the page without animation,
                    // then fades back. On the first pass the jump is instant with no fade-in.
                    if (!isFirst) curtain.animateTo(1f, tween(150, easing = LinearEasing))
                    pagerState.scrollToPage(targetPage)
                }
                // Runs even when no scroll happened. If the curtain is already at 0, nothing
                // changes on screen.
                curtain.animateTo(0f, tween(150, easing = LinearEasing))
                isFirst = false
            }

            // ждём начала следующей минуты
            delay(MINUTE_MS - nowMillis() % MINUTE_MS)
        }
    }

    // Сообщение «нет контента», если блоков нет или по расписанию ничего не идёт
    if (loaded.broadcast.blocks.isEmpty() || (isActiveResolved && activeBlock == null))

        // Before the first pass resolves the schedule, the pager is still drawn at page 0. The
        // notice replaces it only once the schedule has been checked and found empty, or when
        // there are no blocks at all.
        PlayerNotice(stringResource(R.string.no_content_now))
    else {

        // The pager is drawn first and the black curtain box after it, so the curtain's alpha can
        // cover every page during a switch.
        Box(Modifier.fillMaxSize()) {
            HorizontalPager(
                state = pagerState,
                modifier = Modifier.fillMaxSize()
            ) { page ->
                val block = loaded.broadcast.blocks[page]
                // Ticker items are keyed by board id. A board without an entry gets an empty list,
                // so no ticker bar is shown.
                val boardTicker = tickerItems[block.board.id] ?: emptyList()

                Box(Modifier.fillMaxSize()) {

                    // Any layout other than the two below draws no cells, though the widgets and
                    // ticker further down still draw.
                    when (block.board.layout) {

                        LayoutOrientation.Vertical -> {
                            // Вертикальный лейаут: доли по высоте
                            Column(
                                modifier = Modifier.fillMaxSize(),
                                verticalArrangement = Arrangement.Top,
                                horizontalAlignment = Alignment.Start
                            ) {
                                // Each schema entry is a weight for one segment. A schema of [2,
                                // 1] gives the first cell two thirds of the height and the second
                                // one third. Compose requires each weight to be positive.
                                for ((index, value) in block.board.schema.withIndex()) {
                                    // fillMaxSize fills the cross axis, while the weight sets the
                                    // segment's share of the height.
                                    Box(
                                        modifier = Modifier.fillMaxSize()
                                            .weight(value.toFloat())
                                            .background(Color.Black)
                                    ) {
                                        // Segment i shows cell i. A missing cell leaves its
                                        // segment plain black.
                                        block.board.cells.getOrNull(index)?.Content(
                                            Modifier,
                                            block.board,
                                            loaded.screenOrientation,
                                            pagerState.currentPage == page
                                        )
                                    }
                                }
                            }
                        }

                        // Mirrors the vertical branch with weights along the width, so the same
                        // schema [2, 1] splits the width two thirds to one third.
                        LayoutOrientation.Horizontal -> {
                            // Горизонтальный лейаут: доли по ширине
                            Row(
                                modifier = Modifier.fillMaxSize(),
                                horizontalArrangement = Arrangement.Start,
                                verticalAlignment = Alignment.Top
                            ) {
                                // Segments follow schema order, so cell i always sits in segment
                                // i, as in the vertical branch.
                                for ((index, value) in block.board.schema.withIndex()) {
                                    Box(
                                        modifier = Modifier.fillMaxSize()
                                            .weight(value.toFloat())
                                            .background(Color.Black)
                                    ) {
                                        // Same cells as the vertical layout. Only the page the
                                        // pager is on gets true, so neighbour pages stay idle.
                                        block.board.cells.getOrNull(index)?.Content(
                                            Modifier,
                                            block.board,
                                            loaded.screenOrientation,
                                            // играет только плитка текущей страницы
                                            pagerState.currentPage == page
                                        )
                                    }
                                }
                            }
                        }

                        else -> {}
                    }

                    // Часы и курс валют — в углу табло, если их сервисы включены
                    Row(Modifier.align(Alignment.TopEnd)) {
                        // In the top-end row the clock comes before the currency widget when both
                        // services are on, so the clock sits to its left.
                        if (block.board.timeService.enabled) {
                            TimeWidget(update = updateTime)
                        }
                        if (block.board.currencyService.enabled) {
                            // Receives the service's options and the model's update callback,
                            // through which it gets a rate or null.
                            CurrencyWidget(
                                options = block.board.currencyService.options,
                                update = updateCurrency
                            )
                        }
                    }

                    // Тикер прижат к низу блока
                    if (block.board.tickerEnabled && boardTicker.isNotEmpty()) {
                        // Shown only when the board enables the ticker and has items for it. It is
                        // aligned to the bottom of the page's Box.
                        TickerBar(boardTicker, Modifier.align(Alignment.BottomCenter))
                    }
                }
            }

            // Шторка для плавной смены блока
            Box(
                modifier = Modifier.fillMaxSize().graphicsLayer { alpha = curtain.value }.background(Color.Black)
            )
        }
    }
}

/**
 * The preview body is empty, so it renders only the theme wrapper.
 */
@Preview
@Composable
private fun BroadcastsDetailScreen_preview() = IdeskTheme {
}
