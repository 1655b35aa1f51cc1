package net.evnedex.idesk.player

/**
 * Хранение часового пояса сервера.
 */
interface ServerTimeZoneStore {
    /**
     * The result is nullable, so callers must handle having no stored time zone.
     */
    fun load(): ServerTimeZone?
    fun save(value: ServerTimeZone)
}
