/*
 * Wraps a single currency value, stored as a Double.
 */
package net.evnedex.idesk.domain.model.currency

data class CurrencyEntity(val currency: Double)
