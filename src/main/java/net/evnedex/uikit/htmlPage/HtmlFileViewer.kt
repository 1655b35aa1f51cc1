/*
 * Shows a local HTML file or a web URL in a WebView that takes no touch input, and reports load
 * errors and finished pages through callbacks. key(filePath) throws away the view whenever the
 * path changes, so the factory runs again and loads the new page. No update block is given, so for
 * a given path the view is never reloaded.
 */
package net.evnedex.uikit.htmlPage

import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView

@Composable
fun HtmlFileViewer(
    modifier: Modifier = Modifier,
    filePath: String,
    onPageLoaded: (webView: WebView) -> Unit = {},
    onError: (String) -> Unit = {}
) = key(filePath) {
    // The page is loaded in the factory alone, so a new path gets a new view.
    AndroidView(
        factory = { context ->
            WebView(context).apply {
                // Focus, click and long-click are turned off, and the touch listener below
                // consumes every event, so the page can't be tapped or scrolled.
                isFocusable = false
                isFocusableInTouchMode = false
                isClickable = false
                isLongClickable = false
                setOnTouchListener { _, _ -> true }

                settings.javaScriptEnabled = true
                settings.domStorageEnabled = true
                settings.allowFileAccess = true
                settings.allowContentAccess = true
                settings.setSupportZoom(false)
                settings.builtInZoomControls = false
                settings.displayZoomControls = false

                webViewClient = object : WebViewClient() {
                    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                        super.onReceivedError(view, request, error)
                        // WebViewClient calls onReceivedError for each failing resource request,
                        // not only the main page, so one load can call onError several times.
                        onError("Error $error when $request")
                    }

                    override fun onPageFinished(view: WebView, url: String?) {
                        super.onPageFinished(view, url)
                        onPageLoaded(view)
                    }
                }

                try {
                    loadUrl(if (!filePath.startsWith("http")) "file://$filePath" else filePath)
                }catch (e: Exception){
                    // An exception with a null message is reported as "Unknown error".
                    onError(e.message?:"Unknown error")
                }
            }

        },
        modifier = modifier,
    )
}
