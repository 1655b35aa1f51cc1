package net.evnedex.idesk.player.journal

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import io.ktor.client.HttpClient
import java.io.File
import java.time.Instant
import javax.inject.Inject
import javax.inject.Named
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import net.evnedex.idesk.data.player.FailureKind
import net.evnedex.idesk.data.player.PlayerResult
import net.evnedex.idesk.data.player.sendEvents
import timber.log.Timber

/**
 * Singleton. Callers use [log] / [warn] / [error] from any dispatcher; the
 * write is queued to a single IO coroutine so the caller thread never
 * touches the disk.
 *
 * The outbox is POSTed when either of these happens:
 *  - 5 minutes pass without a wakeup (driven by [start])
 *  - [flushSoon] wakes the flush loop
 *  - [flush] is called directly
 */
@Singleton
class EventJournal @Inject constructor(
    @ApplicationContext context: Context,
    @Named("https://api.i-desk.pro") private val httpClient: HttpClient,
) {
    private val store = JournalStore(File(context.filesDir, "journal"))

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * One thread at a time, so appends and takeOutbox never overlap on the journal files.
     */
    private val writer = Dispatchers.IO.limitedParallelism(1)

    /**
     * Conflated, so many flushSoon calls made before the loop wakes collapse into a single flush.
     */
    private val wakeups = Channel<Unit>(Channel.CONFLATED)
    /**
     * Lets only one flush run at a time, whether it comes from the loop or a direct call.
     */
    private val sendLock = Mutex()
    private var started = false

    fun log(
        type: String,
        level: String = JournalEvent.LEVEL_INFO,
        message: String? = null,
        data: Map<String, Any?> = emptyMap(),
    ) {
        val event = JournalEvent(
            occurredAt = Instant.now().toString(),
            type = type,
            level = level,
            message = message?.take(MESSAGE_MAX),
            data = data.filterValues { it != null }
                .takeIf { it.isNotEmpty() }
                ?.mapValues { (_, v) ->
                    when (v) {
                        is Number -> JsonPrimitive(v)
                        is Boolean -> JsonPrimitive(v)
                        else -> JsonPrimitive(v.toString().take(MESSAGE_MAX))
                    }
                }
                ?.let(::JsonObject),
        )
        scope.launch(writer) {
            // A failed write is only logged, and the event is lost.
            runCatching { store.append(event) }.onFailure {
                Timber.w(it, "Journal write failed")
            }
        }
    }

    fun warn(type: String, message: String? = null, data: Map<String, Any?> = emptyMap()) =
        log(type, JournalEvent.LEVEL_WARN, message, data)
    fun error(type: String, message: String? = null, data: Map<String, Any?> = emptyMap()) =
        log(type, JournalEvent.LEVEL_ERROR, message, data)

    /** Starts the flush loop once; later calls do nothing. */
    fun start() {
        if (started) return
        started = true
        scope.launch {
            while (true) {
                // Wait for either a manual nudge or the periodic timer.
                withTimeoutOrNull(FLUSH_INTERVAL_MS) { wakeups.receive() }
                flush()
            }
        }
    }

    /** Wakes the flush loop so the outbox is sent without waiting for the timer. */
    fun flushSoon() {
        wakeups.trySend(Unit)
    }

    /**
     * Returns true if EVERY batch was acknowledged. Returns false if the
     * outbox can't be read or a batch fails to send; unsent events stay
     * in the outbox. A 422 response is treated as delivered.
     */
    suspend fun flush(): Boolean {
        sendLock.withLock {
            // Read on the writer dispatcher so the outbox is never taken while an append is
            // running; an unreadable outbox returns false.
            val batch = runCatching { withContext(writer) { store.takeOutbox() } }
                .getOrNull() ?: return false
            // Send the outbox in chunks of 500 and confirm each chunk
            // as soon as it has been delivered.
            for (chunk in batch.chunked(500)) {
                // Each chunk is confirmed only after it is acknowledged, so an early return leaves
                // the rest in the outbox. For example, 1,200 events go as 500, 500 and 200.
                when (val r = httpClient.sendEvents(chunk)) {
                    is PlayerResult.Success -> store.confirmOutbox(chunk.size)
                    is PlayerResult.Failure -> if (r.kind == FailureKind.Validation) {
                        // Rejected chunk is dropped instead of being retried.
                        store.confirmOutbox(chunk.size)
                    } else {
                        return false
                    }
                    else -> return false
                }
            }
            // An empty outbox yields no chunks and also returns true.
            return true
        }
    }

    /** Snapshot of the journal files; empty if they can't be listed. */
    fun files(): List<java.io.File> = runCatching { store.files() }.getOrDefault(emptyList())

    private companion object {
        const val FLUSH_INTERVAL_MS = 5 * 60_000L  // 5 minutes
        const val MESSAGE_MAX = 500
    }
}
