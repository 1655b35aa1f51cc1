/*
 * Hands out the repository's shared cache-size stream and a suspending request for the repository
 * to refresh it, adding no logic of its own.
 */
package net.evnedex.idesk.domain.interactor

import javax.inject.Inject

import kotlinx.coroutines.flow.SharedFlow

import net.evnedex.idesk.domain.repository.IdeskRepository

class BroadcastsInteractor @Inject constructor(private val repository: IdeskRepository) {

    fun getCacheSize(): SharedFlow<Long> = repository.cacheSize

    suspend fun refreshCacheSize() {
        repository.refreshCacheSize()
    }

}
