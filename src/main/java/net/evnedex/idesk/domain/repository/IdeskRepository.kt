/*
 * Wraps three remote lookups (weather, water, currency) from a named HTTP client in flows of
 * BaseEntity, mapping each response model to its domain entity. It also forwards the media cache
 * manager's download-progress and cache-size shared flows, along with calls that reset the
 * progress or recompute the size. Each fetch call builds a new cold flow: the request runs only
 * when the flow is collected, and each collection sends it again. As a singleton, all injection
 * points share one instance and so one cache manager. Private helpers classify a URL as image or
 * video by its extension.
 */
package net.evnedex.idesk.domain.repository

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import io.ktor.client.HttpClient
import javax.inject.Inject
import javax.inject.Named
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.flow
import net.evnedex.core.domain.model.BaseEntity
import net.evnedex.core.domain.model.toEntity
import net.evnedex.idesk.data.api.getCurrency
import net.evnedex.idesk.data.api.getWater
import net.evnedex.idesk.data.api.getWeather
import net.evnedex.idesk.data.mediaCache.DownloadProgress
import net.evnedex.idesk.data.mediaCache.MediaCacheManager
import net.evnedex.idesk.data.model.currency.toEntity
import net.evnedex.idesk.data.model.water.toEntity
import net.evnedex.idesk.data.model.weather.toEntity
import net.evnedex.idesk.domain.model.currency.CurrencyEntity
import net.evnedex.idesk.domain.model.water.WaterEntity
import net.evnedex.idesk.domain.model.weather.WeatherEntity

@Singleton
class IdeskRepository @Inject constructor(
    @ApplicationContext private val context: Context,
    @Named("https://api.i-desk.pro") private val httpClient: HttpClient,
    private val mediaCacheManager: MediaCacheManager
) {

    /**
     * The request runs when the flow is collected, so a failure reaches the collector's catch; the
     * flow emits that single result. A null list becomes an empty one.
     */
    suspend fun getWeather(lat: Double, lng: Double): Flow<BaseEntity<List<WeatherEntity>>> =
        flow { emit(httpClient.getWeather(lat, lng).let { baseModel ->
            baseModel.toEntity { list -> list.orEmpty().map { it.toEntity() } }
        }) }

    /**
     * Unlike weather, the payload is a single object: a null payload stays null inside the entity
     * instead of becoming an empty value.
     */
    suspend fun getWater(lat: Double, lng: Double): Flow<BaseEntity<WaterEntity>> =
        flow { emit(httpClient.getWater(lat, lng).let { baseModel ->
            baseModel.toEntity { it?.toEntity() }
        }) }

    /**
     * Same single-result cold flow as water; from and to are passed to the request unchanged.
     */
    suspend fun getCurrency(from: String, to: String): Flow<BaseEntity<CurrencyEntity>> =
        flow { emit(httpClient.getCurrency(from, to).let { baseModel ->
            baseModel.toEntity { it?.toEntity() }
        }) }

    /**
     * The getter returns the manager's flow on every access, so collectors all observe the same
     * stream.
     */
    val downloadProgress: SharedFlow<DownloadProgress>
        get() = mediaCacheManager.downloadProgress

    /**
     * Suspends until the manager finishes its reset.
     */
    suspend fun resetDownloadProgress() {
        mediaCacheManager.resetProgress()
    }

    val cacheSize: SharedFlow<Long>
        get() = mediaCacheManager.cacheSize

    /**
     * Asks the manager to recompute the size; any new value arrives through cacheSize, not as a
     * return value.
     */
    suspend fun refreshCacheSize() {
        mediaCacheManager.updateCacheSize()
    }


    /**
     * Проверяет, является ли файл изображением
     */
    private fun isImageFile(url: String): Boolean {
        // Takes the text after the last dot and lowercases it, so "a/b.JPG" gives "jpg"; with no
        // dot the whole string is used, and a query such as "x.png?v=1" gives "png?v=1", which
        // matches nothing.
        val extension = url.substringAfterLast('.').lowercase()
        return extension in setOf("jpg", "jpeg", "png", "webp", "gif")
    }

    /**
     * Проверяет, является ли файл видео
     */
    private fun isVideoFile(url: String): Boolean {
        // Same extension rule as for images, checked against the video set.
        val extension = url.substringAfterLast('.').lowercase()
        return extension in setOf("mp4", "webm", "mov", "avi", "mkv")
    }
}
