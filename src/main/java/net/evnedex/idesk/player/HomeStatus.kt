/*
 * Declares a three-value status with no fields or behaviour.
 */
package net.evnedex.idesk.player

enum class HomeStatus { Player, NotChosen, Other }
