/*
 * Converts a decoded CurrencyResponse into the domain CurrencyEntity, passing its value through
 * unchanged.
 */
@file:JvmName("CurrencyResponseKt")

package net.evnedex.idesk.data.model.currency

import net.evnedex.idesk.domain.model.currency.CurrencyEntity

fun CurrencyResponse.toEntity(): CurrencyEntity = CurrencyEntity(
    this.currency
)
