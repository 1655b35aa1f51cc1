/*
 * Holds shared constants for the player models.
 */
package net.evnedex.idesk.data.player

/**
 * Default preview interval; as a compile-time constant it is inlined at each use.
 */
const val DEFAULT_PREVIEW_INTERVAL_SEC = 7
