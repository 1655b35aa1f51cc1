package net.evnedex.idesk.player

/** Состояние обновления плеера. */
sealed interface OtaState {
  /** Подготовка обновления. */
  data class Preparing(val versionName: String) : OtaState

  /** Идёт установка. */
  data class Installing(val versionName: String) : OtaState

  /** Для установки нужно разрешение. */
  data class NeedsPermission(val versionName: String) : OtaState

  /** Обратный отсчёт; [secondsLeft] — сколько секунд осталось. */
  data class Countdown(val versionName: String, val secondsLeft: Int) : OtaState

  /**
   * This is the only state that carries no version name.
   */
  data object Idle : OtaState
}
