package net.evnedex.idesk.domain.model.yandex_schedule

object ScheduleFrames {
    const val MIN_ROWS_FOR_SPLIT = 5

    /**
     * Resolves frame #[step] (a negative step counts as 0). With [bothDirections] off, each
     * station is shown first as departures (even steps) and then as arrivals (odd steps), i.e.
     * `cycle [D0, A0, D1, A1, …]` for two stations. With [bothDirections] on, the type is null
     * and the station alone advances every step. Without stations the frame is station 0.
     */
    fun frame(
        step: Int,
        stations: Int,
        bothDirections: Boolean,
    ): ScheduleFrame {
        // Guards the modulo below against division by zero.
        if (stations <= 0) {
            return ScheduleFrame(0, if (!bothDirections) EventType.Departure else null)
        }
        // Clamped so that a negative step cannot yield a negative station index from %.
        val s = step.coerceAtLeast(0)
        if (bothDirections) {
            // Mixed frame: no single type; the station alone advances each frame.
            return ScheduleFrame(station = s % stations, type = null)
        }
        // For example, step 3 with 2 stations gives station (3/2)%2 = 1 and Arrival.
        return ScheduleFrame(
            station = (s / 2) % stations,
            type = if (s % 2 == 0) EventType.Departure else EventType.Arrival,
        )
    }

    /**
     * How many full rows of [rowDp] fit in a panel of [heightDp]. Zero when either size is not
     * positive.
     */
    fun rowsThatFit(
        heightDp: Float,
        rowDp: Float,
    ): Int {
        // Guards against division by zero and negative row counts.
        if (rowDp <= 0f || heightDp <= 0f) return 0
        // Truncates toward zero, so 250dp / 48dp = 5.2 becomes 5 rows.
        return (heightDp / rowDp).toInt()
    }
}
