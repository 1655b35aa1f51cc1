/*
 * Deduplicates command ids and queues their results: accept admits each id once, finish records
 * the outcome, pendingResults hands out up to 50 in insertion order, and acknowledge removes those
 * sent.
 */
package net.evnedex.idesk.player

import kotlinx.serialization.json.JsonObject
import net.evnedex.idesk.data.player.CommandResult

/** Dedup + result book keeping for command ids. */
class CommandTracker(private val memory: Int = 200) {
    private val seen = LinkedHashSet<Long>()
    private val results = LinkedHashMap<Long, CommandResult>()

    /** False if this command was already handled. */
    @Synchronized
    fun accept(id: Long): Boolean {
        if (!seen.add(id)) return false // add=false → already seen
        // Drops the oldest ids first, so an old id is accepted again once more than memory newer
        // ids have arrived.
        while (seen.size > memory) seen.remove(seen.first())
        return true
    }

    @Synchronized
    fun finish(id: Long, error: String?, result: JsonObject? = null) {
        results[id] = CommandResult(id, if (error == null) "done" else "failed", error?.take(500), result = result)
    }

    @Synchronized
    fun pendingResults(): List<CommandResult> = results.values.take(50)

    @Synchronized
    fun acknowledge(sent: List<CommandResult>) {
        sent.forEach { results.remove(it.id) }
    }

    @Synchronized
    fun clear() {
        seen.clear()
        results.clear()
    }
}
