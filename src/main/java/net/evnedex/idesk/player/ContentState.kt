package net.evnedex.idesk.player

import net.evnedex.idesk.domain.model.BroadcastEntity

/** What the player is currently showing. */
sealed class ContentState {
    /** No broadcast assigned. */
    data object NotAssigned : ContentState()
    /** The playable broadcast and its version. */
    data class Ready(val broadcast: BroadcastEntity, val version: String?) : ContentState()
    /** No playable content. */
    data object Empty : ContentState()
}
