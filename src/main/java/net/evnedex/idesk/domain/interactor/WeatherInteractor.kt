/*
 * Delegates weather lookups for a coordinate pair to the repository, which supplies a flow of
 * wrapped lists.
 */
package net.evnedex.idesk.domain.interactor

import javax.inject.Inject

import kotlinx.coroutines.flow.Flow

import net.evnedex.core.domain.model.BaseEntity
import net.evnedex.idesk.domain.model.weather.WeatherEntity
import net.evnedex.idesk.domain.repository.IdeskRepository

class WeatherInteractor @Inject constructor(private val repository: IdeskRepository) {

    /**
     * Has the same suspending shape as the water lookup, but each emission wraps a list of
     * entries.
     */
    suspend fun getWeather(lat: Double, lng: Double): Flow<BaseEntity<List<WeatherEntity>>> =
        repository.getWeather(lat, lng)
}
