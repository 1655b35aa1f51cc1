/*
 * Shows a schedule of current events inside a grid cell by laying the content out at a fixed
 * design size and scaling it down to fit the cell. EventsCell measures the cell, picks the
 * portrait or landscape design size and hands a scaled, centred box to EventsCellContent. That
 * function picks a layout from the cell's `layout` field and, for the list and group layouts,
 * splits the data into pages with EventsSchedule. PagedFrames then cycles through page and
 * language frames on a timer that runs only while the cell is visible, and passes each frame, a
 * page label and a progress reader to the layout.
 */
package net.evnedex.idesk.ui.cells.events

import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay
import net.evnedex.idesk.domain.model.cells.EventsCellEntity
import net.evnedex.idesk.domain.model.cells.events.EventsFrame
import net.evnedex.idesk.domain.model.cells.events.EventsLayout
import net.evnedex.idesk.domain.model.cells.events.EventsSchedule

/**
 * Ячейка «Текущие события»: фиксированная подложка 1920×1080 (1080×1920 в портрете)
 * вписывается в ячейку масштабированием и центрируется. Живые значения (время, список,
 * кадры) считаются здесь через `EventsSchedule`.
 */

/** Шаг тика ролика страниц/кадров, мс. */
private const val FRAME_TICK_MS = 200L

/** Базовый размер подложки в ландшафте. */
private const val BASE_WIDTH = 1920f
private const val BASE_HEIGHT = 1080f

/** Длительность кроссфейда между кадрами, мс. */
private const val CROSSFADE_MS = 250

@Composable
fun EventsCell(
    cell: EventsCellEntity,
    logoUrl: String?,
    isVisible: Boolean,
    modifier: Modifier = Modifier,
) {
    BoxWithConstraints(modifier = modifier.fillMaxSize().background(EventsColors.Bg)) {
        // A square cell counts as landscape, because only a strictly taller cell selects the
        // 1080×1920 design.
        val portrait = maxHeight > maxWidth
        // Подложка: ландшафт 1920×1080, портрет 1080×1920.
        val designW = if (portrait) BASE_HEIGHT else BASE_WIDTH
        val designH = if (portrait) BASE_WIDTH else BASE_HEIGHT
        // The smaller ratio keeps the whole design visible. For an 800×600 dp cell in landscape,
        // 800/1920 ≈ 0.417 and 600/1080 ≈ 0.556, so the scale is 0.417: the width fills the cell
        // and bands are left above and below.
        val scale = minOf(maxWidth.value / designW, maxHeight.value / designH)
        // requiredSize ignores the cell's constraints, so children always lay out in design units.
        // graphicsLayer then scales only the drawing about its centre, which keeps the centred box
        // inside the cell.
        Box(
            modifier = Modifier
                .align(Alignment.Center)
                .requiredSize(designW.dp, designH.dp)
                .graphicsLayer {
                    scaleX = scale
                    scaleY = scale
                },
            contentAlignment = Alignment.TopStart,
        ) {
            EventsCellContent(
                entity = cell,
                logoUrl = logoUrl,
                portrait = portrait,
                isVisible = isVisible,
            )
        }
    }
}

/**
 * Контент по `layout` ячейки; время экрана обновляется поминутно, пока ячейка видна.
 */
@Composable
private fun EventsCellContent(
    entity: EventsCellEntity,
    logoUrl: String?,
    portrait: Boolean,
    isVisible: Boolean,
) {
    val now by rememberScreenMinute(isVisible)
    when (entity.layout) {
        EventsLayout.Doorplate -> DoorplateLayout(
            cell = entity,
            logoUrl = logoUrl,
            now = now,
            isPortrait = portrait,
            isVisible = isVisible,
        )
        EventsLayout.List -> {
            // `now` is a key, so the rows are rebuilt whenever the screen minute changes, as well
            // as when events, halls or orientation change.
            val pages = remember(entity.events, entity.halls, now, portrait) {
                val rows = EventsSchedule.listRows(entity.events, entity.halls, now)
                EventsSchedule.pages(rows, portrait)
            }
            PagedFrames(entity, pages.size, isVisible) { frame, label, progress ->
                val pageRows = pages.getOrElse(frame.page) { emptyList() }
                ListLayout(
                    logoUrl = logoUrl,
                    rows = pageRows,
                    languages = frame.languages,
                    allLanguages = entity.languages,
                    alternateLanguages = entity.alternateLanguages,
                    isPortrait = portrait,
                    isVisible = isVisible,
                    pageLabel = label,
                    progress = progress,
                    now = now,
                )
            }
        }
        EventsLayout.Groups -> {
            // Group pages do not depend on the time, so they are rebuilt only when the groups or
            // the orientation change.
            val pages = remember(entity.groups, portrait) {
                EventsSchedule.groupPages(entity.groups, portrait)
            }
            PagedFrames(entity, pages.size, isVisible) { frame, label, progress ->
                val pageGroups = pages.getOrElse(frame.page) { emptyList() }
                GroupsLayout(
                    logoUrl = logoUrl,
                    groups = pageGroups,
                    events = entity.events,
                    languages = frame.languages,
                    allLanguages = entity.languages,
                    alternateLanguages = entity.alternateLanguages,
                    isPortrait = portrait,
                    isVisible = isVisible,
                    pageLabel = label,
                    progress = progress,
                    now = now,
                )
            }
        }
    }
}

/**
 * Перелистывает кадры (страница × язык) каждые `intervalSec` секунд с кроссфейдом.
 * Ролик идёт, только пока ячейка видна ([isVisible]).
 */
@Composable
private fun PagedFrames(
    entity: EventsCellEntity,
    pageCount: Int,
    isVisible: Boolean,
    content: @Composable (frame: EventsFrame, pageLabel: String?, progress: (() -> Float)?) -> Unit,
) {
    val frames = remember(pageCount, entity.languages, entity.alternateLanguages) {
        EventsSchedule.frames(pageCount, entity.languages, entity.alternateLanguages)
    }
    // A zero or negative interval is raised to 1 s, so intervalMs is at least 1000 and frameAt
    // never divides by zero.
    val intervalMs = entity.intervalSec.coerceAtLeast(1) * 1000L

    val elapsedMs = remember { mutableLongStateOf(0L) }
    // The effect restarts whenever visibility, the frame count or the interval changes. It resets
    // elapsed time to zero first, so the cycle starts again from the first frame.
    LaunchedEffect(isVisible, frames.size, intervalMs) {
        elapsedMs.longValue = 0L
        // A hidden cell or a single frame needs no timer, so elapsed time stays at 0.
        if (!isVisible || frames.size <= 1) return@LaunchedEffect
        val start = System.currentTimeMillis()
        while (true) {
            delay(FRAME_TICK_MS)
            // Elapsed time is taken from the wall clock rather than by adding up delays, so late
            // ticks do not add drift.
            elapsedMs.longValue = System.currentTimeMillis() - start
        }
    }

    // derivedStateOf recomposes the Crossfade only when the frame index changes, not on every 200
    // ms tick.
    val index by remember(frames.size, intervalMs) {
        derivedStateOf { EventsSchedule.frameAt(elapsedMs.longValue, frames.size, intervalMs).first }
    }
    // Доля оставшегося времени кадра: 1 − elapsed/interval; null, если кадр один.
    val progress: (() -> Float)? = remember(frames.size, intervalMs) {
        // The value is returned as a lambda, so the 200 ms ticks are read where progress is drawn
        // rather than here, and PagedFrames does not recompose on each tick.
        if (frames.size <= 1) null else {
            { (EventsSchedule.frameAt(elapsedMs.longValue, frames.size, intervalMs).second
                .toFloat() / intervalMs).coerceIn(0f, 1f) }
        }
    }

    // For 250 ms the outgoing and incoming frames are both composed while one fades into the
    // other.
    Crossfade(
        targetState = index,
        animationSpec = tween(durationMillis = CROSSFADE_MS),
        label = "EventsFrame",
    ) { i ->
        val frame = frames.getOrElse(i) { frames.first() }
        // The page number is shown 1-based, so page 0 of 3 reads "1 / 3", and a single page gets
        // no label.
        val label = if (pageCount > 1) "${frame.page + 1} / $pageCount" else null
        content(frame, label, progress)
    }
}
