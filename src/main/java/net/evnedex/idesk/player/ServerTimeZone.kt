package net.evnedex.idesk.player

import kotlinx.serialization.Serializable

/**
 * Часовой пояс сервера + ближайший переход DST (мс эпохи), если известен.
 * utcOffsetSec — offset, который работает сейчас.
 * nextTransitionAtMs/nextUtcOffsetSec — когда оффсет сменится и на какой.
 */
@Serializable
data class ServerTimeZone(
    val timezone: String,
    val utcOffsetSec: Int,
    val nextTransitionAtMs: Long? = null,
    val nextUtcOffsetSec: Int? = null,
) {
    /** UTC offset (сек), действующий на момент [epochMs], с учётом одного DST-перехода. */
    fun offsetSecAt(epochMs: Long): Int {
        val next = nextTransitionAtMs
        // Both next fields must be set. From exactly nextTransitionAtMs on, the new offset
        // applies. Any transition after that is not modelled.
        return if (next != null && nextUtcOffsetSec != null && epochMs >= next) {
            nextUtcOffsetSec
        } else {
            utcOffsetSec
        }
    }
}
