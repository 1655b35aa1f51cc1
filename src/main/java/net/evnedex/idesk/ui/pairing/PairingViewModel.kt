package net.evnedex.idesk.ui.pairing

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import io.ktor.client.HttpClient
import io.ktor.http.HttpStatusCode
import javax.inject.Inject
import javax.inject.Named
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import net.evnedex.idesk.data.player.deviceSerialNumber
import net.evnedex.idesk.data.player.pairingStart
import net.evnedex.idesk.data.player.pairingStatus
import net.evnedex.idesk.data.player.PlayerResult
import net.evnedex.idesk.data.player.retryDelayMillis
import net.evnedex.idesk.player.PlayerController
import timber.log.Timber

// Pairing flow for a device that isn't bound yet:
//   1. Start pairing with the device serial -> code + pairing id + secret.
//   2. Show `code`; poll the pairing status every `pollIntervalSec` (at least 2 s)
//      until the code expires.
//   3. On 200 with `token` -> hand off to PlayerController and report Paired.
//      On an expired code, or a failed poll without Retry-After -> start again.
@HiltViewModel
class PairingViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    @Named("https://api.i-desk.pro") private val httpClient: HttpClient,
    private val playerController: PlayerController,
) : ViewModel() {

    sealed class UiState {
        data object Loading : UiState()
        data class Code(val code: String, val serial: String) : UiState()
        data object Offline : UiState()
        data object Paired : UiState()
    }

    private val _uiState = MutableStateFlow<UiState>(UiState.Loading)
    val uiState: StateFlow<UiState> = _uiState.asStateFlow()

    private var job: Job? = null

    fun start() {
        // A second call while the loop is still running is ignored, so only one loop polls at a
        // time. Once pairing succeeds the job ends and another call starts over.
        if (job?.isActive == true) return
        job = viewModelScope.launch { pairingLoop() }
    }

    private suspend fun pairingLoop() {
        val serial = deviceSerialNumber(context)
        var attempt = 0
        while (true) {
            val start = httpClient.pairingStart(serial, null)
            val pairing = (start as? PlayerResult.Success)?.data
            if (pairing == null) {
                _uiState.value = UiState.Offline
                attempt++
                delay(retryDelayMillis(attempt, (start as? PlayerResult.Failure)?.retryAfterSec))
                continue
            }
            // Reset so the backoff after any later failed start begins from the first step again.
            attempt = 0
            _uiState.value = UiState.Code(pairing.code, serial)

            // Uses the wall clock, so changing the system time moves this deadline.
            val deadline = System.currentTimeMillis() + CODE_LIFETIME_MS
            while (System.currentTimeMillis() < deadline) {
                // The wait comes before each poll, and a server interval below 2 s is raised to 2
                // s (for example 1 becomes 2000 ms).
                delay(pairing.pollIntervalSec.coerceAtLeast(2) * 1000L)
                when (val r = httpClient.pairingStatus(pairing.pairingId, pairing.pairingSecret)) {
                    is PlayerResult.Success -> {
                        val token = r.data?.token
                        // A success that isn't 200 or has no token means the code is still
                        // pending.
                        if (r.status == HttpStatusCode.OK.value && token != null) {
                            val device = r.data?.device
                            Timber.d("Paired as ${device?.name}")
                            playerController.onPaired(token)
                            _uiState.value = UiState.Paired
                            return
                        }
                        // Not paired yet: keep polling
                    }
                    is PlayerResult.Failure -> {
                        // Leaves the inner loop so the outer loop requests a fresh code. A
                        // Retry-After wait still counts against the deadline.
                        val retryAfter = r.retryAfterSec ?: break
                        delay(retryAfter * 1000)
                    }
                    // Not paired yet: keep polling
                    PlayerResult.NotModified -> Unit
                    // No link: a new start shows Offline and backs off
                    is PlayerResult.NetworkError -> break
                }
            }
            // code expired or poll failed without Retry-After -> new start
        }
    }

    companion object {
        /**
         * 14 minutes.
         */
        private const val CODE_LIFETIME_MS = 840_000L
    }
}
