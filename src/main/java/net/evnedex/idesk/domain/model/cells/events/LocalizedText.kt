package net.evnedex.idesk.domain.model.cells.events

/** [original] is the fallback text; [translations] are optional overrides keyed by language code. */
data class LocalizedText(
    val original: String,
    val translations: Map<String, String> = emptyMap(),
) {
    /**
     * Read-time fallback: if the requested language has no non-blank translation, the original is
     * shown.
     */
    operator fun get(language: EventLanguage): String =
        translations[language.code]?.takeIf { it.isNotBlank() } ?: original
}
