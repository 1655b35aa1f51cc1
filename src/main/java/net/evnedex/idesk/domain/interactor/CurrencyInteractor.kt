/*
 * Delegates currency lookups for a from/to pair to the repository unchanged.
 */
package net.evnedex.idesk.domain.interactor

import javax.inject.Inject

import kotlinx.coroutines.flow.Flow

import net.evnedex.core.domain.model.BaseEntity
import net.evnedex.idesk.domain.model.currency.CurrencyEntity
import net.evnedex.idesk.domain.repository.IdeskRepository

class CurrencyInteractor @Inject constructor(private val repository: IdeskRepository) {

    /**
     * Suspends even to obtain the flow, so it must be called from a coroutine.
     */
    suspend fun getCurrency(from: String, to: String): Flow<BaseEntity<CurrencyEntity>> =
        repository.getCurrency(from, to)
}
