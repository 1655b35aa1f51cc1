/*
 * Shows a schedule cell. After a short delay it asks its view model to load boards for the given
 * stations. It then crossfades between frames that ScheduleFrames picks from the view model's
 * step, the number of boards and a split flag. While loading it shows a centred spinner, and any
 * other state that is not loaded draws only the dark background. The view model is keyed by cell
 * type and station list, so within one view model store, cells with the same pair share one
 * instance.
 */
package net.evnedex.idesk.ui.cells.schedule

import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import kotlinx.coroutines.delay
import net.evnedex.idesk.data.model.broadcast.LayoutOrientation
import net.evnedex.idesk.data.model.cells.base.CellType
import net.evnedex.idesk.domain.model.yandex_schedule.ScheduleFrames
import net.evnedex.idesk.ui.cells.schedule.YandexScheduleViewModel.UiState
import net.evnedex.idesk.ui.cells.schedule.component.HorizontalSchedule
import net.evnedex.idesk.ui.cells.schedule.component.VerticalSchedule
import net.evnedex.idesk.ui.cells.schedule.component.canSplit
import net.evnedex.uikit.theme.dark

/**
 * Length of each crossfade between schedule frames, in milliseconds.
 */
private const val CROSSFADE_MS = 300

@Composable
fun YandexScheduleCell(
    modifier: Modifier,
    cellType: CellType,
    orientation: LayoutOrientation,
    stationIds: List<String>,
    timeout: Long,
    viewModel: YandexScheduleViewModel = hiltViewModel(
        key = "schedule:$cellType:${stationIds.joinToString(",")}"
    ),
) {
    val uiState by viewModel.uiState.collectAsState()

    // Keyed on the view model, so init runs half a second after the cell enters composition and
    // again when a changed cellType or stationIds gives the cell another view model; a changed
    // timeout alone does not rerun it.
    LaunchedEffect(viewModel) {
        delay(500)
        // The timeout parameter is passed on as seconds.
        viewModel.init(
            cellType = cellType,
            stationIds = stationIds,
            timeoutSec = timeout
        )
    }

    BoxWithConstraints(modifier = modifier.background(dark)) {
        // Copies the delegated state into a local, so the smart cast from the is-check holds for
        // the rest of the block.
        val state = uiState
        if (state is UiState.Loaded) {
            val count = state.boards.size
            // Horizontal layouts always split; vertical ones only when tall enough
            val split = orientation == LayoutOrientation.Horizontal || canSplit(maxHeight)
            // The animation runs whenever the computed frame changes. Inside it, a station index
            // past the end of boards falls back to the first board.
            Crossfade(
                targetState = ScheduleFrames.frame(state.step, count, split),
                animationSpec = tween(durationMillis = CROSSFADE_MS),
                label = "YandexScheduleFrame",
            ) { frame ->
                val board = state.boards.getOrNull(frame.station) ?: state.boards.first()
                // With three boards, station index 1 gives the label "2 / 3", and a single board
                // gets no label.
                val pageLabel = if (count > 1) "${frame.station + 1} / $count" else null
                when (orientation) {
                    // Only the vertical layout receives frame.type; the horizontal one shows the
                    // whole board.
                    LayoutOrientation.Horizontal -> HorizontalSchedule(
                        board = board,
                        pageLabel = pageLabel,
                        getToday = viewModel.timezonesInteractor::getToday,
                    )
                    LayoutOrientation.Vertical -> VerticalSchedule(
                        board = board,
                        type = frame.type,
                        pageLabel = pageLabel,
                        getToday = viewModel.timezonesInteractor::getToday,
                    )
                }
            }
        } else if (state == UiState.Loading) {
            // The spinner fills no space of its own; it is centred at 56 dp inside a box that
            // fills the cell.
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
                CircularProgressIndicator(modifier = Modifier.align(Alignment.Center).size(56.dp))
            }
        }
    }
}
