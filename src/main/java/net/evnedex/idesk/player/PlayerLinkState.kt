package net.evnedex.idesk.player

/**
 * The player's link to the server, from the screen's point of view.
 */
enum class PlayerLinkState { Unpaired, Paired, Blocked }
