/*
 * Shows a remote embed page in a WebView inside Compose. If the device's WebView reports a Chrome
 * major version below the minimum, it shows an explanatory stub instead. The version check reads
 * the default User-Agent once, and an unreadable or unparseable agent counts as supported. The
 * created WebView is held in state so the disposal effect can destroy it. The URL loads only when
 * it differs from the one stored in the view's tag.
 */
package net.evnedex.uikit.media3

import android.content.Context
import android.webkit.ConsoleMessage
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.viewinterop.AndroidView
import net.evnedex.uikit.R
import timber.log.Timber

/**
 * Минимальная версия Chrome (major) для встроенного WebView-плеера.
 */
const val MIN_WEBVIEW_CHROME_VERSION = 90

/**
 * Captures the digits right after "Chrome/", so an agent containing "Chrome/87.0.4280.141" yields
 * 87.
 */
private val chromeVersionRegex = Regex("""Chrome/(\d+)""")

/**
 * Извлекает major-версию Chrome из User-Agent встроенного WebView.
 * `null` — версия не распознана (трактуем как поддерживаемую).
 */
fun chromeMajorVersion(userAgent: String): Int? =
    chromeVersionRegex.find(userAgent)?.groupValues?.get(1)?.toIntOrNull()

/** Возвращает major-версию Chrome при устаревшем WebView и `null` — если всё в порядке. */
private fun legacyWebViewChromeVersion(context: Context): Int? {
    // Any exception while reading the agent is logged and treated as a supported WebView, so the
    // player is still attempted.
    val userAgent = try {
        WebSettings.getDefaultUserAgent(context)
    } catch (e: Exception) {
        Timber.w(e, "Embed: не удалось получить User-Agent WebView")
        return null
    } ?: return null
    val version = chromeMajorVersion(userAgent) ?: return null
    // Versions at or above the minimum, such as 90 or 120, return null; 87 falls through, is
    // logged and returned.
    if (version >= MIN_WEBVIEW_CHROME_VERSION) return null
    Timber.w(
        "Embed: старый WebView (Chrome/%s) — вместо плеера площадки заглушка", version
    )
    return version
}

@Composable
fun EmbedVideoPlayer(
    modifier: Modifier = Modifier,
    embedUrl: String,
) {
    val context = LocalContext.current

    // На устаревшем WebView не поднимаем WebView вообще — см. [MIN_WEBVIEW_CHROME_VERSION].
    val legacyChrome = remember { legacyWebViewChromeVersion(context) }
    if (legacyChrome != null) {
        UnsupportedStreamView(
            modifier = modifier,
            title = stringResource(R.string.embed_update_firmware_title),
            reason = stringResource(
                R.string.embed_update_firmware_reason,
                legacyChrome,
                MIN_WEBVIEW_CHROME_VERSION
            )
        )
        // Returning here skips both the WebView and its disposal effect on legacy devices.
        return
    }

    // Filled in by the factory so that onDispose can reach the created view.
    var webView: WebView? by remember { mutableStateOf(null) }

    DisposableEffect(Unit) {
        onDispose {
            // Destroys the WebView when the composable leaves the composition; clearing the
            // reference afterwards keeps the destroyed instance from being reused.
            webView?.destroy()
            webView = null
        }
    }

    Box(modifier = modifier.background(Color.Black)) {
        AndroidView(
            factory = { ctx ->
                WebView(ctx).apply {
                    setBackgroundColor(android.graphics.Color.BLACK)
                    settings.javaScriptEnabled = true
                    settings.domStorageEnabled = true
                    // Lets the embedded player start media without a tap.
                    settings.mediaPlaybackRequiresUserGesture = false
                    settings.useWideViewPort = true
                    settings.loadWithOverviewMode = true
                    // Third-party cookies are enabled for this view only, not globally.
                    CookieManager.getInstance().setAcceptThirdPartyCookies(this, true)
                    webViewClient = WebViewClient()
                    // Логируем console.log/warn/error плеера.
                    webChromeClient = EmbedWebChromeClient()
                    // Published from the factory so the disposal effect above can destroy this
                    // exact instance.
                    webView = this
                }
            },
            modifier = Modifier.fillMaxSize(),
            update = { view ->
                if (view.tag != embedUrl) {
                    // The update block runs on every recomposition, so the tag records the last
                    // loaded URL: the same embedUrl skips loading, and a new one reloads the page.
                    view.tag = embedUrl
                    view.loadUrl(embedUrl)
                }
            }
        )
    }
}

/**
 * Перехватывает `console.log/warn/error` плеера и пишет их в Timber.
 */
private class EmbedWebChromeClient : WebChromeClient() {
    /**
     * A null message returns false and leaves default handling; every other message is logged and
     * reported as handled.
     */
    override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
        if (consoleMessage == null) return false
        val text = buildString {
            append("Embed: ")
            append(consoleMessage.message())
            append(" (")
            append(consoleMessage.sourceId())
            append(":")
            append(consoleMessage.lineNumber())
            append(")")
        }
        // ERROR maps to e, WARNING to w and LOG to i; any other level, such as DEBUG or TIP, maps
        // to d.
        when (consoleMessage.messageLevel()) {
            ConsoleMessage.MessageLevel.ERROR -> Timber.e(text)
            ConsoleMessage.MessageLevel.WARNING -> Timber.w(text)
            ConsoleMessage.MessageLevel.LOG -> Timber.i(text)
            else -> Timber.d(text)
        }
        return true
    }
}
