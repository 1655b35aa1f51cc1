package net.evnedex.idesk.player

import java.io.File
import java.io.FileInputStream
import java.security.MessageDigest
import kotlin.math.abs
import net.evnedex.idesk.data.player.PlayerUpdate

/**
 * «Чистые» правила OTA плеера — без Android и без сети.
 */
internal object OtaPolicy {

  /** Ключ настройки принудительной установки через системный установщик; см. [forceViewer]. */
  const val SETTING_FORCE_VIEWER = "idesk_ota_force_viewer"

  /** Адрес для ручной установки плеера. */
  const val MANUAL_INSTALL_URL = "player-updates.example/ds-app"

  /** Значение настройки [SETTING_FORCE_VIEWER] включено, только если это «1» (без пробелов по краям). */
  fun forceViewer(setting: String?): Boolean = setting?.trim() == "1"

  /**
   * Заметка об установке через системный установщик, если установленная версия дотянула
   * до запрошенной; иначе null.
   */
  fun viewerInstallNote(requestedCode: Int, installedCode: Int, installedName: String): String? =
    ("OTA $installedName: установлено через системный установщик " +
      "(запасной путь — окно сессии не вышло на экран)")
      .takeIf { requestedCode > 0 && installedCode >= requestedCode }

  /** Секунды обратного отсчёта. */
  const val COUNTDOWN_SEC = 15

  /** Окно после загрузки, в котором установка идёт при старте; см. [installOnStart]. */
  const val BOOT_WINDOW_MS = 10 * 60_000L

  const val WINDOW_CHECK_MS = 10_000L

  /** Пауза перед повтором, пока попыток меньше [MAX_ATTEMPTS]. */
  const val RETRY_DELAY_MS = 60 * 60_000L

  /** После стольких неудач — суточная пауза. */
  const val MAX_ATTEMPTS = 3

  /** Суточная пауза после [MAX_ATTEMPTS]. */
  const val GIVE_UP_DELAY_MS = 24 * 60 * 60_000L

  /** Размер буфера чтения при подсчёте хэша. */
  const val DEFAULT_BUFFER = 64 * 1024

  /** Ставить ли при старте: по запросу рестарта или в пределах [BOOT_WINDOW_MS] после загрузки. */
  fun installOnStart(sinceBootMs: Long, restartRequested: Boolean): Boolean =
    restartRequested || sinceBootMs < BOOT_WINDOW_MS

  /**
   * Below MAX_ATTEMPTS the wait is one hour. From the third failure onward it is a day, e.g. 2
   * gives 3,600,000 ms and 3 gives 86,400,000 ms.
   */
  fun retryDelayMs(attempts: Int): Long =
    if (attempts >= MAX_ATTEMPTS) GIVE_UP_DELAY_MS else RETRY_DELAY_MS

  /** Обработчик из включённых: сначала packageinstaller, иначе первый. */
  fun systemInstaller(handlers: List<Pair<String, Boolean>>): String? {
    // Disabled handlers are dropped and list order is kept. An empty or all-disabled list yields
    // null.
    val all = handlers.filter { it.second }.map { it.first }
    return all.firstOrNull { it.contains("packageinstaller") } ?: all.firstOrNull()
  }

  /** SHA-256 файла в шестнадцатеричном виде. */
  fun sha256Hex(file: File): String {
    val digest = MessageDigest.getInstance("SHA-256")
    FileInputStream(file).use { input ->
      val buffer = ByteArray(DEFAULT_BUFFER)
      while (true) {
        val read = input.read(buffer)
        // A negative read marks end of stream; zero-length reads are simply folded in.
        if (read < 0) break
        digest.update(buffer, 0, read)
      }
    }
    // Each byte becomes two lowercase hex digits, giving 64 characters.
    return digest.digest().joinToString("") { "%02x".format(it) }
  }

  /**
   * The version must be strictly newer. A null minSdk means no SDK limit.
   */
  fun isApplicable(update: PlayerUpdate, installedCode: Int, sdkInt: Int): Boolean =
    update.versionCode > installedCode &&
      (update.minSdk === null || sdkInt >= update.minSdk)

  /** Причина отказа в принудительной проверке обновления; null — отказа нет. */
  fun forceRefusal(offer: PlayerUpdate?, installedCode: Int, sdkInt: Int, otaEnabled: Boolean, installing: Boolean): String? = when {
    // Order matters: a disabled OTA is reported first, and a missing offer outranks an install
    // already in progress.
    !otaEnabled -> "эта сборка плеера обновляется через магазин приложений"
    offer == null || !isApplicable(offer, installedCode, sdkInt) -> "нет новой версии плеера для этой приставки"
    // уже у установщика
    installing -> "окно установки уже на экране"
    else -> null
  }

  /**
   * Показалось ли окно подтверждения: плеер уходил на паузу не раньше запроса.
   * null — плеера не было на экране, судить нельзя.
   */
  fun confirmationWindowShown(playerWasOnScreen: Boolean, requestedAtMs: Long, lastPausedAtMs: Long): Boolean? =
    if (!playerWasOnScreen) null else lastPausedAtMs >= requestedAtMs

  /** Сдвиг старта установки по устройству в пределах [rolloutMinutes]. 0 = сейчас. */
  fun rolloutDelayMs(deviceSeed: String, versionCode: Int, rolloutMinutes: Int): Long {
    // Zero or negative minutes means start at once.
    if (rolloutMinutes <= 0) return 0L
    // The hash is widened before abs so Int.MIN_VALUE cannot stay negative. The same seed and
    // version always give the same delay. For 30 minutes, the result is in 0..1,799,999 ms.
    return abs("$deviceSeed:$versionCode".hashCode().toLong()) % (rolloutMinutes * 60_000L)
  }
}
