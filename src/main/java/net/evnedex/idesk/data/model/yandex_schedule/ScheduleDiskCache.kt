package net.evnedex.idesk.data.model.yandex_schedule

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.time.LocalDate
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import timber.log.Timber

/**
 * Last good schedule answer per key, kept as JSON files in the app's cache directory, so a station
 * board still shows its schedule while the server cannot be reached.
 */
class ScheduleDiskCache @Inject constructor(
    @ApplicationContext private val context: Context,
) {

    private val dir: File
        get() = File(context.cacheDir, "schedule_cache").apply { if (!exists()) mkdirs() }

    /**
     * Write failures are only logged: the answer in hand is still shown.
     */
    suspend fun save(key: String, response: YandexScheduleResponse) = withContext(Dispatchers.IO) {
        runCatching {
            File(dir, key).writeText(json.encodeToString(YandexScheduleResponse.serializer(), response))
        }.onFailure { Timber.w(it, "schedule cache: cannot save $key") }
        Unit
    }

    /**
     * Null when nothing was saved under [key] or the file cannot be read.
     */
    suspend fun load(key: String): YandexScheduleResponse? = withContext(Dispatchers.IO) {
        val file = File(dir, key)
        if (!file.exists()) return@withContext null
        runCatching { json.decodeFromString(YandexScheduleResponse.serializer(), file.readText()) }
            .onFailure { Timber.w(it, "schedule cache: cannot read $key") }
            .getOrNull()
    }

    companion object {

        private val json = Json { ignoreUnknownKeys = true }

        /**
         * A file name: characters other than letters, digits, '-' and '_' in the station id
         * become '_'.
         */
        fun key(transport: String, eventType: String, stationId: String, date: LocalDate): String =
            "${transport}_${eventType}_${stationId.replace(Regex("[^A-Za-z0-9_-]"), "_")}_$date.json"
    }
}
