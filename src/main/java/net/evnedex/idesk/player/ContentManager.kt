package net.evnedex.idesk.player

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import io.ktor.client.HttpClient
import java.io.File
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
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.decodeFromJsonElement
import net.evnedex.idesk.data.mediaCache.MediaCacheManager
import net.evnedex.idesk.data.model.broadcast.BroadcastResponse
import net.evnedex.idesk.data.model.broadcast.toEntity
import net.evnedex.idesk.data.player.PlayerResult
import net.evnedex.idesk.data.player.PlayerSettings
import net.evnedex.idesk.data.player.content
import net.evnedex.idesk.domain.model.BroadcastEntity
import net.evnedex.idesk.domain.model.OrientationHolder
import timber.log.Timber

/**
 * Owns the current broadcast — a full [BroadcastEntity] tree plus device
 * [PlayerSettings], cached on disk so the player keeps working offline and
 * across restarts.
 *
 * Syncing and media restoring are serialized by [mutex].
 */
@Singleton
class ContentManager @Inject constructor(
    @ApplicationContext private val context: Context,
    @Named("https://api.i-desk.pro") private val httpClient: HttpClient,
    private val mediaCache: MediaCacheManager,
    private val playerController: PlayerController,
    private val orientationHolder: OrientationHolder,
) {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val mutex = Mutex()
    private val json = Json { ignoreUnknownKeys = true }
    private val savedFile by lazy { File(context.filesDir, SAVED_FILE) }

    private val _state = MutableStateFlow<ContentState>(ContentState.Empty)
    val state: StateFlow<ContentState> = _state.asStateFlow()

    /** Non-null while media is downloading. */
    private val _download = MutableStateFlow<ContentDownload?>(null)
    val download: StateFlow<ContentDownload?> = _download.asStateFlow()

    private val _settings = MutableStateFlow(PlayerSettings())
    val settings: StateFlow<PlayerSettings> = _settings.asStateFlow()

    private var etag: String? = null
    private var started = false

    fun start() {
        if (started) return
        started = true
        // Applies screen settings whenever they change.
        scope.launch {
            _settings.collect { s ->
                if (playerController.linkState.value == PlayerLinkState.Unpaired) return@collect
                orientationHolder.setServerRotation(s.screenRotation)
            }
        }
        scope.launch {
            // Restores before collecting, so the first server version is compared with the saved
            // version, not with Empty.
            restore()
            // Runs as a child so collecting server versions isn't blocked. downloadMissing holds
            // the mutex, so any sync waits until it finishes. Media that could not be fetched
            // (say, offline at start) is tried again every MISSING_RETRY_MS.
            launch {
                while (true) {
                    downloadMissing()
                    delay(MISSING_RETRY_MS)
                }
            }
            playerController.serverContentVersion.collect { syncIfNeeded(it) }
        }
        scope.launch {
            playerController.serverSettingsVersion.collect {
                // Settings arrive in the same content response, so a settings change needs a full
                // sync.
                if (playerController.linkState.value != PlayerLinkState.Unpaired) sync()
            }
        }
        // Report status whenever the link is up. Unpairing (service menu or a revoked token)
        // drops what the old pairing showed.
        scope.launch {
            var wasPaired = false
            playerController.linkState.collect {
                if (it != PlayerLinkState.Unpaired) playerController.wake()
                else if (wasPaired) forget()
                wasPaired = it != PlayerLinkState.Unpaired
            }
        }
    }

    /**
     * Manual refresh: drops the ETag so the content is fetched in full, then
     * reports the sync error, or null on success.
     */
    fun refresh(onDone: (String?) -> Unit) {
        scope.launch {
            // Without an ETag the server cannot answer 304, so the full body comes back.
            etag = null
            onDone(sync())
        }
    }

    /**
     * Clears the media cache, then reloads the content when paired. If the
     * reload fails and nothing is shown, the saved content is restored.
     */
    fun clearMedia(onDone: () -> Unit = {}) {
        scope.launch {
            mutex.withLock {
                mediaCache.clearAllCache()
                etag = null
                // Ready's tree points at cached files that no longer exist. Dropping to Empty also
                // makes the next syncIfNeeded sync whatever the version, and skips the
                // same-version shortcut in sync.
                if (_state.value is ContentState.Ready) _state.value = ContentState.Empty
            }
            if (playerController.linkState.value != PlayerLinkState.Unpaired) {
                sync()?.let { error ->
                    Timber.w("Reload after clear failed: $error")
                    // Shows the saved tree again with network URLs, since the cache is now empty.
                    if (_state.value is ContentState.Empty) restore()
                }
            }
            mediaCache.updateCacheSize()
            onDone()
        }
    }

    /**
     * Re-syncs only when the server version differs from what is applied.
     * Empty always syncs; NotAssigned syncs only when a version exists.
     */
    private suspend fun syncIfNeeded(serverVersion: String?) {
        if (playerController.linkState.value == PlayerLinkState.Unpaired) return
        val ready = _state.value as? ContentState.Ready
        when (_state.value) {
            // Nothing is applied: any version is news.
            is ContentState.Empty -> Unit
            is ContentState.NotAssigned -> if (serverVersion == null) return
            is ContentState.Ready -> if (serverVersion == ready?.version) return
        }
        sync()
    }

    /** Fetches content, downloads its media, applies the tree. Returns null on success or 304, else an error. */
    private suspend fun sync(): String? = mutex.withLock {
        when (val r = httpClient.content(etag)) {
            is PlayerResult.NotModified -> null
            is PlayerResult.Failure -> "content: HTTP ${r.status} ${r.code.orEmpty()}"
            is PlayerResult.NetworkError -> "content: ${r.cause.message}"
            is PlayerResult.Success -> {
                val fetch = r.data ?: return@withLock "content: empty"
                val body = fetch.content
                // Settings are applied before any content check, so they take effect even if
                // parsing or downloading later fails.
                _settings.value = body.settings
                playerController.appliedSettingsVersion = body.settingsVersion

                val rawTree = body.broadcast
                val current = _state.value as? ContentState.Ready
                // Same version already applied: only persist the body and the ETag.
                if (rawTree != null && current?.version != null && current.version == body.contentVersion) {
                    save(SavedContent(body.contentVersion, body.settings, rawTree))
                    etag = fetch.etag
                    return@withLock null
                }
                // No broadcast means nothing is assigned. The version is still recorded so this
                // state isn't refetched.
                if (rawTree == null) {
                    save(SavedContent(body.contentVersion, body.settings, null))
                    _state.value = ContentState.NotAssigned
                    playerController.appliedContentVersion = body.contentVersion
                    etag = fetch.etag
                    return@withLock null
                }

                val entity = try {
                    parse(rawTree)
                } catch (e: Throwable) {
                    val error = "content: ${e.message}"
                    Timber.e(e, error)
                    return@withLock error
                }
                // Media is fetched before the state changes, so the old tree stays shown on
                // failure. The ETag is also left unchanged, so the next request is not answered
                // with 304.
                downloadAll(mediaUrls(entity))?.let { error ->
                    playerController.reportError(error)
                    return@withLock error
                }
                save(SavedContent(body.contentVersion, body.settings, rawTree))
                _state.value = ContentState.Ready(localize(entity), body.contentVersion)
                playerController.appliedContentVersion = body.contentVersion
                etag = fetch.etag
                // Old files are pruned only after the new tree is shown, so the screen never
                // points at deleted media.
                mediaCache.retainOnly(mediaUrls(entity))
                playerController.wake()
                null
            }
        }
    }

    /** Re-downloads media of the current content that is missing from the cache. */
    private suspend fun downloadMissing() = mutex.withLock {
        // Only Ready content has media to restore.
        val ready = _state.value as? ContentState.Ready ?: return@withLock
        val saved = runCatching {
            json.decodeFromString<SavedContent>(savedFile.readText())
        }.getOrNull()
            ?.takeIf { it.version == ready.version }
            ?: return@withLock
        val raw = saved.broadcast ?: return@withLock
        val entity = runCatching { parse(raw) }.getOrNull() ?: return@withLock
        val urls = mediaUrls(entity)
        // Everything is cached, so the tree already points at local copies and needs no update.
        if (urls.all(mediaCache::isAlreadyCached)) return@withLock
        downloadAll(urls)?.let {
            Timber.w("Missing media not restored: $it")
            return@withLock
        }
        val latest = _state.value as? ContentState.Ready
        if (latest?.version == ready.version) {
            // Only re-point the tree if the content did not change meanwhile.
            _state.value = ContentState.Ready(localize(entity), ready.version)
        }
        mediaCache.updateCacheSize()
    }

    /** Downloads only files that were not already cached; reports progress via [download]. */
    private suspend fun downloadAll(urls: List<String>): String? {
        val missing = urls.filterNot { mediaCache.isAlreadyCached(it) }
        if (missing.isEmpty()) return null
        var totalBytes = 0L
        try {
            // The index and count refer only to files that still need downloading, not to all
            // URLs.
            missing.forEachIndexed { index, url ->
                _download.value = ContentDownload(index, missing.size, currentFileFraction = 0f, totalBytes)
                var fileBytes = 0L
                mediaCache.download(url) { read, total ->
                    fileBytes = read
                    if (total > 0) {
                        // For example, 1500 of 4000 bytes gives 0.375.
                        val fraction = read.toFloat() / total
                        // Bytes already finished in earlier files plus this file's bytes so far.
                        _download.value = ContentDownload(index, missing.size, fraction, totalBytes + read)
                    }
                }
                // Adds the last value seen for this file, which is 0 if no progress was reported.
                totalBytes += fileBytes
            }
            return null
        } catch (e: Exception) {
            Timber.e(e, "Content download failed")
            return "download: ${e.message}"
        } finally {
            // Clears progress on success and on failure alike, so the non-null value means only
            // "downloading".
            _download.value = null
        }
    }

    /** Shows the content saved on disk, if any. */
    private fun restore() {
        val saved = runCatching {
            json.decodeFromString<SavedContent>(savedFile.readText())
        }.getOrNull() ?: return
        _settings.value = saved.settings
        // A null broadcast becomes NotAssigned. A tree that can't be parsed becomes Empty, so the
        // next version check syncs.
        _state.value = saved.broadcast?.let {
            runCatching { ContentState.Ready(localize(parse(it)), saved.version) }
                .getOrElse { ContentState.Empty }
        } ?: ContentState.NotAssigned
        playerController.appliedContentVersion = saved.version
        playerController.appliedSettingsVersion = saved.settings.settingsVersion
    }

    /** Deletes the saved content and resets state and settings to defaults. */
    internal fun forget() {
        savedFile.delete()
        etag = null
        _state.value = ContentState.Empty
        _settings.value = PlayerSettings()
        playerController.appliedContentVersion = null
    }

    private fun save(content: SavedContent) {
        runCatching {
            val tmp = File(savedFile.path + ".tmp")
            tmp.writeText(json.encodeToString(content))
            tmp.renameTo(savedFile) // replace in one step so a kill never leaves a truncated file
        }.onFailure { Timber.e(it, "Cannot save content") }
    }

    /** Decodes a raw broadcast tree into the domain entity. */
    private fun parse(raw: JsonObject): BroadcastEntity =
        json.decodeFromJsonElement<BroadcastResponse>(raw).toEntity()

    /** Points cached media at their local copies; others keep their network URL. */
    private fun localize(broadcast: BroadcastEntity) =
        broadcast.withMedia { url ->
            if (mediaCache.isAlreadyCached(url)) mediaCache.getCachedMediaUri(url) else url
        }

    companion object {
        private const val SAVED_FILE = "player_content.json"
    }
}
