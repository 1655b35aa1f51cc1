package net.evnedex.uikit.media3

/**
 * Пул плееров с генерической LRU-логикой.
 *
 * Каждый плеер назначается не более чем одному url; при нехватке переназначается
 * наименее недавно использованный плеер.
 */
class PlayerPool<P>(players: List<P>) {
    /**
     * The head is the least recently used player and the tail the most recent. touch keeps this
     * order.
     */
    private val order: ArrayDeque<P> = ArrayDeque(players)
    private val urlToPlayer = mutableMapOf<String, P>()

    /**
     * Подобрать плеер для [url]: либо уже назначенный под него, либо первый по LRU,
     * переназначив его на [url]. Возвращает (player, true), если плеер переназначен,
     * (player, false), если он уже был назначен [url], либо null, если ни одного
     * свободного плеера нет. [keep] — url, чей плеер нельзя переназначать.
     */
    fun acquire(url: String, keep: String? = null): Pair<P, Boolean>? {
        urlToPlayer[url]?.let { existing ->
            touch(existing)
            return existing to false
        }
        val keepPlayer = keep?.let { urlToPlayer[it] }
        // Skips only the player held by keep. Returns null when the pool is empty or holds only
        // that player. Example: order [A, B], keep maps to A, so B is taken.
        val idle = order.firstOrNull { it !== keepPlayer } ?: return null
        // Drops the player's previous url by identity, so a player always maps to at most one url.
        urlToPlayer.entries.removeAll { it.value === idle }
        urlToPlayer[url] = idle
        touch(idle)
        return idle to true
    }

    /** url, назначенный данному плееру; null, если плеер ничей. */
    fun urlOf(player: P): String? = urlToPlayer.entries.firstOrNull { it.value === player }?.key

    /** плеер, назначенный данному url; null — на этот url сейчас не назначен ни один плеер. */
    fun playerOf(url: String): P? = urlToPlayer[url]

    val players: List<P>
        get() = order.toList()

    /**
     * Players are dropped, not released. Afterwards acquire always returns null.
     */
    fun clear() {
        order.clear()
        urlToPlayer.clear()
    }

    private fun touch(p: P) {
        // перемещаем в конец очереди — так ArrayDeque работает как LRU
        order.remove(p)
        order.addLast(p)
    }
}
