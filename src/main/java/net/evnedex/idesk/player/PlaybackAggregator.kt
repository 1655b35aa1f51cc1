package net.evnedex.idesk.player

import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.UUID

/**
 * Aggregates what the player is showing into hourly buckets. Each bucket records
 * total on-screen milliseconds for a slot+media+hour and how many times a slide
 * of that media flipped onto the slot (impressions).
 *
 * This class does the time attribution, hour splitting, and batching. Instants
 * are passed in as epoch millis so the class has no Android dependencies.
 *
 * Time is always hour-bucketed, so a slide shown 17:59:50 → 18:00:40 contributes
 * to both hours and nothing is mis-attributed at a boundary.
 */
class PlaybackAggregator {

    /** A slide currently on screen: which media, and since when. */
    private data class OpenSlide(val mediaId: Long, val since: Long)

    private data class SlotKey(val boardId: Long, val cellId: Long)
    private data class BucketKey(
        val boardId: Long,
        val cellId: Long,
        val mediaId: Long,
        val hourStart: Long,
    )

    private class Bucket(var millis: Long = 0, var impressions: Int = 0)

    private val open = HashMap<SlotKey, OpenSlide>()
    private val buckets = LinkedHashMap<BucketKey, Bucket>()

    /**
     * A slide flipped onto the slot: close the previous slide's interval at [now],
     * start counting the new one and record an impression for it.
     */
    @Synchronized
    fun slideShown(boardId: Long, cellId: Long, mediaId: Long, now: Long) {
        val slot = SlotKey(boardId, cellId)
        /**
         * The previous slide is credited up to now before the new one opens; re-showing the same
         * media still counts a fresh impression.
         */
        close(slot, now)
        open[slot] = OpenSlide(mediaId, now)
        bucket(boardId, cellId, mediaId, now).impressions++
    }

    /** The slot stopped showing anything (board hidden/stopped, slot vanished). */
    @Synchronized
    fun slotHidden(boardId: Long, cellId: Long, now: Long) {
        close(SlotKey(boardId, cellId), now)
    }

    /** The whole player hid — close every open slide. */
    @Synchronized
    fun allHidden(now: Long) {
        // Copy the keys because close() removes entries from open while iterating.
        for (slot in open.keys.toList()) close(slot, now)
    }

    /**
     * Flush all accumulated buckets to batches, crediting anything on screen right
     * at [now] while keeping it open. Returns [] when there's nothing to report;
     * chunks to [maxItems] per batch. Buckets are always cleared.
     */
    @Synchronized
    fun drain(now: Long, maxItems: Int = 500): List<PlaybackBatch> {
        // Tick in-progress slides up to now (without closing them) so a long-running
        // slide shows current numbers instead of going stale until it changes.
        for ((slot, slide) in open.entries.toList()) {
            accumulate(slot, slide.mediaId, slide.since, now)
            // Moving since up to now keeps the next drain or close from crediting the same
            // interval twice.
            open[slot] = slide.copy(since = now)
        }
        val items = buckets.mapNotNull { (k, b) ->
            val seconds = (b.millis / 1000).toInt().coerceAtMost(3600)
            // A bucket under one second with no impressions is left out.
            if (seconds == 0 && b.impressions == 0) null
            else PlaybackItem(k.boardId, k.cellId, k.mediaId, formatHour(k.hourStart), seconds, b.impressions)
        }
        buckets.clear()
        // No items gives no batches; each chunk gets its own random id.
        return items.chunked(maxItems).map { PlaybackBatch(UUID.randomUUID().toString(), it) }
    }

    private fun close(slot: SlotKey, now: Long) {
        val slide = open.remove(slot) ?: return
        accumulate(slot, slide.mediaId, slide.since, now)
    }

    /** Split [from, to) across hour buckets for slot+media. */
    private fun accumulate(slot: SlotKey, mediaId: Long, from: Long, to: Long) {
        var t = from
        // If to is not after from, nothing is added.
        while (t < to) {
            val hourStart = hourStart(t)
            val segEnd = minOf(to, hourStart + HOUR_MS)
            // Keyed by t, not hourStart; bucket() floors it anyway. A slide shown 17:59:50 to
            // 18:00:40 adds 10,000 ms to the 17:00 bucket and 40,000 ms to the 18:00 bucket.
            bucket(slot.boardId, slot.cellId, mediaId, t).millis += segEnd - t
            t = segEnd
        }
    }

    private fun bucket(boardId: Long, cellId: Long, mediaId: Long, time: Long): Bucket {
        val key = BucketKey(boardId, cellId, mediaId, hourStart(time))
        return buckets.getOrPut(key) { Bucket() }
    }

    private companion object {
        const val HOUR_MS = 3_600_000L

        /** Epoch ms floored to its UTC hour boundary. */
        fun hourStart(time: Long): Long = time - Math.floorMod(time, HOUR_MS)

        /** Render a bucket's hour start as a UTC hour string. */
        fun formatHour(time: Long): String = HOUR_FORMAT.format(Instant.ofEpochMilli(time))

        val HOUR_FORMAT: DateTimeFormatter =
            DateTimeFormatter.ofPattern("yyyy-MM-dd HH:00:00").withZone(ZoneOffset.UTC)
    }
}
