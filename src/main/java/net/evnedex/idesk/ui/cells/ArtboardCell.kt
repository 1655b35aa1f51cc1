package net.evnedex.idesk.ui.cells

import android.webkit.WebView
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.VerticalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import net.evnedex.idesk.data.model.broadcast.LayoutOrientation
import net.evnedex.idesk.data.model.cells.base.CellType
import net.evnedex.idesk.domain.model.cells.ArtboardCellEntity
import net.evnedex.idesk.ui.broadcasts.list.component.ScreenOrientation
import net.evnedex.uikit.htmlPage.HtmlFileViewer
import timber.log.Timber

/**
 * Displays an HTML artboard in a WebView with pager support
 *
 * @param modifier Modifier for the composable
 * @param value The artboard cell entity containing the HTML file path
 * @param orientation The layout orientation (Horizontal or Vertical)
 * @param screenOrientation Screen orientation (not used for rendering)
 * @param isVisible Rendering visibility - when false, the cell is not rendered at all
 */
@Composable
fun ArtboardCell(
    modifier: Modifier = Modifier,
    value: ArtboardCellEntity,
    orientation: LayoutOrientation,
    screenOrientation: ScreenOrientation,
    isVisible: Boolean = true,
) {
    Timber.d("Showing ArtboardCell: ${value.filePath}, visible: $isVisible")
    
    // Returns before the Box, so a hidden cell creates no pager or WebView at all. The log line
    // above still runs on every recomposition.
    if (!isVisible) return
    
    Box(modifier = modifier.fillMaxSize()) {
        // Each branch remembers its own pager state, so switching orientation composes a new pager
        // and viewer. Any other orientation value leaves the Box empty.
        when (orientation) {
            LayoutOrientation.Horizontal -> {
                // Horizontal pager with single page
                val pagerState = rememberPagerState(pageCount = { 1 })
                
                HorizontalPager(
                    state = pagerState,
                    modifier = Modifier
                        .fillMaxSize()
                ) {
                    HtmlFileViewer(
                        modifier = Modifier.fillMaxSize(),
                        filePath = value.filePath,
                        onPageLoaded = { webView ->
                            configureWebView(webView)
                        },
                        onError = {
                            Timber.e("Artboard load error: $it")
                        }
                    )
                }
            }

            LayoutOrientation.Vertical -> {
                // Vertical pager with single page
                val pagerState = rememberPagerState(pageCount = { 1 })
                
                VerticalPager(
                    state = pagerState,
                    modifier = Modifier
                        .fillMaxSize()
                ) {
                    HtmlFileViewer(
                        modifier = Modifier.fillMaxSize(),
                        filePath = value.filePath,
                        onPageLoaded = { webView ->
                            configureWebView(webView)
                        },
                        onError = {
                            Timber.e("Artboard load error: $it")
                        }
                    )
                }
            }

            else -> {}
        }
    }
}

/**
 * Runs from onPageLoaded, so it is applied to each WebView the viewer reports as loaded, once
 * per load callback.
 */
private fun configureWebView(webView: WebView) {
    Timber.d("Artboard loaded successfully")
    webView.settings.apply {
        javaScriptEnabled = true
        domStorageEnabled = true
        // With useWideViewPort, the page lays out at its own viewport width and is zoomed out to
        // fit the cell.
        loadWithOverviewMode = true
        useWideViewPort = true
        // Both zoom options are off, so no zoom buttons are drawn over the artboard.
        builtInZoomControls = false
        displayZoomControls = false
    }
}

@Preview
@Composable
private fun ArtboardCellPreview() {
    ArtboardCell(
        value = ArtboardCellEntity(
            id = 1L,
            cellType = CellType.Artboard,
            width = 1080,
            height = 1920,
            filePath = "test.html",
        ),
        orientation = LayoutOrientation.Vertical,
        screenOrientation = ScreenOrientation.Zero
    )
}
