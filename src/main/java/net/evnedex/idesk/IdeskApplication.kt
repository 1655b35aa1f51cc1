package net.evnedex.idesk

import android.app.Application
import android.os.SystemClock
import coil.Coil
import coil.ImageLoader
import coil.ImageLoaderFactory
import coil.disk.DiskCache
import coil.memory.MemoryCache
import coil.request.CachePolicy
import dagger.hilt.android.HiltAndroidApp
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import net.evnedex.core.memoryProfile
import net.evnedex.idesk.player.Autostart
import net.evnedex.idesk.player.CommandExecutor
import net.evnedex.idesk.player.ContentManager
import net.evnedex.idesk.player.OtaState
import net.evnedex.idesk.player.OtaUpdater
import net.evnedex.idesk.player.PlaybackReporter
import net.evnedex.idesk.player.PlayerController
import net.evnedex.idesk.player.TrustedClock
import net.evnedex.idesk.player.Watchdog
import net.evnedex.idesk.player.journal.EventJournal
import net.evnedex.idesk.player.withTrustedTime
import okhttp3.OkHttpClient
import timber.log.Timber

@HiltAndroidApp(Application::class)
class IdeskApplication : Hilt_IdeskApplication(), ImageLoaderFactory {
    @Inject internal lateinit var playerController: PlayerController
    @Inject internal lateinit var contentManager: ContentManager
    @Inject internal lateinit var commandExecutor: CommandExecutor
    @Inject internal lateinit var playbackReporter: PlaybackReporter
    @Inject internal lateinit var trustedClock: TrustedClock
    @Inject internal lateinit var journal: EventJournal
    @Inject internal lateinit var otaUpdater: OtaUpdater

    // Долгоживущий scope для наблюдения ota.state (живёт весь процесс плеера).
    private val appScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    override fun onCreate() {
        // Hilt injects the lateinit fields here. Touching them before this call throws
        // UninitializedPropertyAccessException.
        super.onCreate()
        Timber.plant(Timber.DebugTree())

        // Самое первое — до остальных компонентов.
        Watchdog.install(this)

        playerController.start()
        contentManager.start()
        commandExecutor.start()
        playbackReporter.start()
        trustedClock.start()

        // Журнал запускаем последним.
        startJournal()
    }

    /**
     * Запускает журнал, пишет player.start и подписывается на ota.state,
     * чтобы фазы OTA попадали в журнал.
     */
    private fun startJournal() {
        journal.start()

        // elapsedRealtime counts from boot, including deep sleep. Integer division truncates, so
        // 299_999 ms gives 299 s (after_boot = true) and 300_000 ms gives 300 s (false).
        val uptimeSec = SystemClock.elapsedRealtime() / 1000
        journal.log(
            type = "player.start",
            data = mapOf(
                "version" to BuildConfig.VERSION_NAME,
                "system_uptime_sec" to uptimeSec,
                // Малый аптайм системы — старт случился вскоре после загрузки.
                "after_boot" to (uptimeSec < AFTER_BOOT_SEC),
                // Состояние автозапуска; null, если его не удалось получить.
                "autostart" to runCatching { Autostart.state(this).wire }.getOrNull(),
            ),
        )

        // distinctUntilChanged по фазе: в журнал попадает только переход.
        appScope.launch {
            // Non-OTA states map to null, so Preparing(v) → other → Preparing(v) logs preparing
            // twice. States that map to the same pair log once.
            otaUpdater.state
                .map { otaJournalStep(it) }
                .distinctUntilChanged()
                .collect { step ->
                    if (step != null) {
                        // For example, Installing("2.2.0") is logged as type "ota.installing" with
                        // version "2.2.0".
                        journal.log(
                            type = "ota.${step.first}",
                            data = mapOf("version" to step.second),
                        )
                    }
                }
        }
    }

    // ImageLoader по профилю памяти устройства.
    override fun newImageLoader(): ImageLoader {
        val profile = this.memoryProfile()
        return ImageLoader.Builder(this)
            // OkHttp с доверенным временем (TrustedClock).
            .okHttpClient {
                // Coil calls this lazily on the first network load, after onCreate, so
                // trustedClock is already injected and started.
                OkHttpClient.Builder()
                    .withTrustedTime(trustedClock)
                    .build()
            }
            .memoryCache {
                MemoryCache.Builder(this)
                    .maxSizePercent(profile.imageMemoryCachePercent)
                    .build()
            }
            .diskCache {
                DiskCache.Builder()
                    .directory(cacheDir.resolve("image_cache"))
                    .maxSizePercent(0.02)
                    .build()
            }
            // RGB_565 = 2 байта/пиксель вместо ARGB_8888 = 4: память — почти вдвое меньше.
            .allowRgb565(profile.allowRgb565)
            .crossfade(profile.imageCrossfade)
            // Число параллельных декодов bitmap — по профилю устройства.
            .bitmapFactoryMaxParallelism(profile.bitmapFactoryMaxParallelism)
            // Все кэши включены.
            .networkCachePolicy(CachePolicy.ENABLED)
            .diskCachePolicy(CachePolicy.ENABLED)
            .memoryCachePolicy(CachePolicy.ENABLED)
            // HTTP-заголовки кэширования игнорируются.
            .respectCacheHeaders(false)
            .build()
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        // Level 10 and above (RUNNING_LOW, RUNNING_CRITICAL, UI_HIDDEN, BACKGROUND, MODERATE,
        // COMPLETE) clears only the in-memory bitmaps. The disk cache stays, so images reload from
        // disk, not the network.
        if (level >= TRIM_MEMORY_RUNNING_LOW) {
            // This is the loader built by newImageLoader, because this Application is the
            // ImageLoaderFactory.
            Coil.imageLoader(this).memoryCache?.clear()
        }
    }

    private companion object {
        // Порог аптайма системы (сек), ниже которого старт считается загрузочным.
        const val AFTER_BOOT_SEC = 300L
    }
}

// Фаза OTA для журнала: (шаг, версия) или null для прочих состояний.
fun otaJournalStep(state: OtaState): Pair<String, String>? = when (state) {
    is OtaState.Preparing -> "preparing" to state.versionName
    is OtaState.NeedsPermission -> "needs_permission" to state.versionName
    is OtaState.Installing -> "installing" to state.versionName
    else -> null
}
