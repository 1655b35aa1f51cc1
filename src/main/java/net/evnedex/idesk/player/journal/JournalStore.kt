package net.evnedex.idesk.player.journal

import java.io.File
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * The journal on disk, one JSON event per line. New events go to the outbox; sent ones move to
 * the log, which keeps the latest [LOG_MAX_BYTES] twice over (current and previous file) for
 * log collection. Calls are serialized, as the writer and the flush run on different threads.
 */
class JournalStore(private val dir: File) {
    private val json = Json { ignoreUnknownKeys = true }
    private val outbox = File(dir, "outbox.jsonl")
    private val log = File(dir, "journal.jsonl")
    private val oldLog = File(dir, "journal.1.jsonl")

    @Synchronized
    fun append(event: JournalEvent) {
        dir.mkdirs()
        outbox.appendText(json.encodeToString(event) + "\n")
    }

    /** Every unsent event, oldest first; nothing is removed. A line cut short by a kill is skipped. */
    @Synchronized
    fun takeOutbox(): List<JournalEvent> = outboxLines().mapNotNull(::decode)

    /** Removes the first [count] events of the outbox (they were delivered) and logs them. */
    @Synchronized
    fun confirmOutbox(count: Int) {
        val lines = outboxLines()
        var taken = 0
        var cut = 0
        // Unreadable lines before the last confirmed event go with it.
        while (cut < lines.size && taken < count) {
            if (decode(lines[cut]) != null) taken++
            cut++
        }
        if (cut == 0) return
        if (log.length() > LOG_MAX_BYTES) log.renameTo(oldLog)
        log.appendText(lines.take(cut).joinToString("") { it + "\n" })
        val tmp = File(dir, "outbox.jsonl.tmp")
        tmp.writeText(lines.drop(cut).joinToString("") { it + "\n" })
        tmp.renameTo(outbox)
    }

    fun files(): List<File> = listOf(oldLog, log, outbox).filter { it.isFile }

    private fun outboxLines(): List<String> =
        if (outbox.isFile) outbox.readLines().filter { it.isNotBlank() } else emptyList()

    private fun decode(line: String): JournalEvent? =
        runCatching { json.decodeFromString<JournalEvent>(line) }.getOrNull()

    private companion object {
        const val LOG_MAX_BYTES = 512 * 1024L
    }
}
