/*
 * Holds one water temperature reading as a Double.
 */
package net.evnedex.idesk.domain.model.water

data class WaterEntity(val waterTemperature: Double)
