/*
 * Delegates water-data lookups for a latitude/longitude pair to the repository unchanged.
 */
package net.evnedex.idesk.domain.interactor

import javax.inject.Inject

import kotlinx.coroutines.flow.Flow

import net.evnedex.core.domain.model.BaseEntity
import net.evnedex.idesk.domain.model.water.WaterEntity
import net.evnedex.idesk.domain.repository.IdeskRepository

class WaterInteractor @Inject constructor(private val repository: IdeskRepository) {

    /**
     * Coordinates are passed through without range checks, and callers collect the returned flow
     * inside a coroutine.
     */
    suspend fun getWater(lat: Double, lng: Double): Flow<BaseEntity<WaterEntity>> =
        repository.getWater(lat, lng)
}
