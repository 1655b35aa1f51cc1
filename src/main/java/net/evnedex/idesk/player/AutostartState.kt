package net.evnedex.idesk.player

/**
 * Each tier carries a fixed lowercase string in [wire].
 */
enum class AutostartState(val wire: String) {
    /** iDesk is the selected launcher. */
    Home("home"),
    /** Boot launch is attempted (Android 9 or lower, or overlay granted). */
    Boot("boot"),
    /** Nothing at boot: grant the overlay, or select iDesk as home. */
    None("none"),
}
