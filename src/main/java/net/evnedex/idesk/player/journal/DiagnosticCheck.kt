/*
 * Holds one self-diagnosis row and renders it as a JSON object with five string fields.
 */
package net.evnedex.idesk.player.journal

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/** One self-diagnosis row. */
data class DiagnosticCheck(
    val id: String,
    val group: String,
    val status: String,
    val title: String,
    val value: String,
) {
    fun toJson(): JsonObject = JsonObject(mapOf(
        "id" to JsonPrimitive(id),
        "group" to JsonPrimitive(group),
        "status" to JsonPrimitive(status),
        "title" to JsonPrimitive(title),
        "value" to JsonPrimitive(value.take(VALUE_MAX)),
    ))

    companion object {
        // Intended status values; nothing in the class forces status to be one of them.
        const val OK = "ok"
        const val WARN = "warn"
        const val ERROR = "error"
        // take keeps at most the first 300 characters, so shorter values pass unchanged.
        private const val VALUE_MAX = 300
    }
}
