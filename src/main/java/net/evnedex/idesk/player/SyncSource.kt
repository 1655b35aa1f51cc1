package net.evnedex.idesk.player

/**
 * Where the trusted clock's time came from.
 */
enum class SyncSource {
    Sntp,

    Server,

    Http,
}
