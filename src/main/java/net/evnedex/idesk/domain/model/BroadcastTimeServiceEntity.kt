/*
 * Time service settings, carrying only an enabled flag and no options.
 */
package net.evnedex.idesk.domain.model

data class BroadcastTimeServiceEntity(
    val enabled: Boolean,
)
