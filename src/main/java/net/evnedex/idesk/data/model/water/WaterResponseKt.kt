/*
 * Converts a decoded WaterResponse into the domain WaterEntity, passing the temperature through
 * unchanged.
 */
@file:JvmName("WaterResponseKt")

package net.evnedex.idesk.data.model.water

import net.evnedex.idesk.domain.model.water.WaterEntity

fun WaterResponse.toEntity(): WaterEntity = WaterEntity (
    waterTemperature = this.waterTemperature
)
