/*
 * Supplies the events cell with per-language fonts, locale hints and fixed translated labels, plus
 * time formatting and two composable clocks. Both clocks take their values from the
 * `LocalScreenNow` provider but time their ticks by the system clock. They tick only while
 * `isVisible` is true and keep their last value otherwise.
 */
package net.evnedex.idesk.ui.cells.events

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.intl.LocaleList

import java.time.LocalTime
import java.util.Locale

import kotlinx.coroutines.delay
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.toJavaLocalDateTime

import net.evnedex.core.ext.formatToString
import net.evnedex.idesk.R
import net.evnedex.idesk.domain.model.cells.events.EventLanguage
import net.evnedex.idesk.player.LocalScreenNow
import net.evnedex.uikit.R as UikitR

private const val MINUTE_MS = 60_000L
private const val SECOND_MS = 1_000L

val eventsMontserrat = FontFamily(
    Font(UikitR.font.montserrat_regular, FontWeight.Normal),
    Font(UikitR.font.montserrat_italic, FontWeight.Normal, FontStyle.Italic),
    Font(UikitR.font.montserrat_medium, FontWeight.Medium),
    Font(UikitR.font.montserrat_medium_italic, FontWeight.Medium, FontStyle.Italic),
    Font(UikitR.font.montserrat_semi_bold, FontWeight.SemiBold),
    Font(UikitR.font.montserrat_semi_bold_italic, FontWeight.SemiBold, FontStyle.Italic),
    Font(UikitR.font.montserrat_bold, FontWeight.Bold),
    Font(UikitR.font.montserrat_bold_italic, FontWeight.Bold, FontStyle.Italic),
)

/**
 * Medium reuses the regular file and SemiBold reuses the bold file, so four weights are served
 * from two font files.
 */
val notoSansScFamily = FontFamily(
    Font(R.font.noto_sans_sc_regular, FontWeight.Normal),
    Font(R.font.noto_sans_sc_regular, FontWeight.Medium),
    Font(R.font.noto_sans_sc_bold, FontWeight.SemiBold),
    Font(R.font.noto_sans_sc_bold, FontWeight.Bold),
)

/**
 * Only Zh switches to Noto Sans SC; Ru and En share Montserrat.
 */
fun EventLanguage.fontFamily(): FontFamily =
    if (this == EventLanguage.Zh) notoSansScFamily else eventsMontserrat

/**
 * Ru and En get null, meaning no explicit locale list; Zh text is tagged as Simplified Chinese.
 */
fun EventLanguage.localeList(): LocaleList? =
    if (this == EventLanguage.Zh) LocaleList("zh-Hans") else null

/**
 * `Locale.ROOT` keeps the uppercasing independent of the device locale.
 */
fun EventLanguage.todayTitle(): String = today.uppercase(Locale.ROOT)

val EventLanguage.columnEvent: String
    get() = when (this) {
        EventLanguage.Ru -> "Мероприятие"
        EventLanguage.En -> "Event"
        EventLanguage.Zh -> "活动"
    }

val EventLanguage.columnHall: String
    get() = when (this) {
        EventLanguage.Ru -> "Зал"
        EventLanguage.En -> "Hall"
        EventLanguage.Zh -> "厅"
    }

val EventLanguage.columnTime: String
    get() = when (this) {
        EventLanguage.Ru -> "Время"
        EventLanguage.En -> "Time"
        EventLanguage.Zh -> "时间"
    }

val EventLanguage.columnWay: String
    get() = when (this) {
        EventLanguage.Ru -> "Куда"
        EventLanguage.En -> "Way"
        EventLanguage.Zh -> "方向"
    }

val EventLanguage.ongoing: String
    get() = when (this) {
        EventLanguage.Ru -> "Идёт сейчас"
        EventLanguage.En -> "Now"
        EventLanguage.Zh -> "进行中"
    }

/**
 * Chinese puts the time before the phrase, so each language builds the whole sentence rather than
 * appending the time to a fixed prefix.
 */
fun EventLanguage.startsAt(time: String): String = when (this) {
    EventLanguage.Ru -> "Начало в $time"
    EventLanguage.En -> "Starts at $time"
    EventLanguage.Zh -> "$time 开始"
}

val EventLanguage.next: String
    get() = when (this) {
        EventLanguage.Ru -> "Далее"
        EventLanguage.En -> "Next"
        EventLanguage.Zh -> "接下来"
    }

val EventLanguage.floorUp: String
    get() = when (this) {
        EventLanguage.Ru -> "этаж выше"
        EventLanguage.En -> "one floor up"
        EventLanguage.Zh -> "上一层楼"
    }

val EventLanguage.floorDown: String
    get() = when (this) {
        EventLanguage.Ru -> "этаж ниже"
        EventLanguage.En -> "one floor down"
        EventLanguage.Zh -> "下一层楼"
    }

/**
 * Zero-pads hour and minute and drops seconds, so 9:05:30 becomes "09:05".
 */
fun LocalTime.hhmm(): String =
    "%02d:%02d".format(hour, minute)

fun LocalDateTime.dateDdMmYyyy(): String =
    formatToString("dd.MM.yyyy")

fun LocalDateTime.hhmm(): String =
    "%02d:%02d".format(hour, minute)

/**
 * The initial value comes from the provider during first composition, and `remember` has no keys,
 * so the state object outlives recompositions. The effect restarts when visibility or the provider
 * changes. When the cell is hidden the loop does not run, and the state keeps its last value.
 */
@Composable
fun rememberScreenTime(isVisible: Boolean): State<LocalDateTime> {
    val nowProvider = LocalScreenNow.current
    val state = remember { mutableStateOf(nowProvider()) }

    LaunchedEffect(isVisible, nowProvider) {
        while (isVisible) {
            state.value = nowProvider()
            // The sleep aligns to the next whole second of the system clock: if `now % 1000` is
            // 250, the delay is 750 ms. This alignment does not depend on the time the provider
            // returns.
            val now = System.currentTimeMillis()
            // Wait until the start of the next second.
            delay(SECOND_MS - (now % SECOND_MS))
        }
    }
    return state
}

/**
 * Works like `rememberScreenTime` but ticks once per minute and converts each value to
 * `java.time.LocalDateTime`.
 */
@Composable
fun rememberScreenMinute(
    isVisible: Boolean,
): State<java.time.LocalDateTime> {
    val nowProvider = LocalScreenNow.current
    val state = remember { mutableStateOf(nowProvider().toJavaLocalDateTime()) }

    LaunchedEffect(isVisible, nowProvider) {
        while (isVisible) {
            state.value = nowProvider().toJavaLocalDateTime()
            // If the system clock reads 45.5 s past the minute, `now % 60000` is 45500 and the
            // delay is 14500 ms.
            val now = System.currentTimeMillis()
            // Wait until the start of the next minute.
            delay(MINUTE_MS - (now % MINUTE_MS))
        }
    }
    return state
}
