package net.evnedex.idesk.data.player

import kotlinx.serialization.Serializable
import net.evnedex.idesk.player.journal.JournalEvent

/** Body of POST /api/v2/player/events: `{"events": [...]}`. */
@Serializable
data class JournalEventsRequest(
    val events: List<JournalEvent>,
)
