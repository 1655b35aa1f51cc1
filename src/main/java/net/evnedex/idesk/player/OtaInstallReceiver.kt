/*
 * Receives PackageInstaller session status broadcasts and forwards each one to otaUpdater: a
 * pending-user-action status becomes a confirmation request carrying the system's confirm intent,
 * and any other status becomes an install result with its message.
 */
package net.evnedex.idesk.player

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller
import androidx.core.content.IntentCompat
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/**
 * Принимает статус сессии PackageInstaller: при STATUS_PENDING_USER_ACTION передаёт запрос
 * подтверждения в [OtaUpdater], в остальных случаях — результат установки.
 */
@AndroidEntryPoint(BroadcastReceiver::class)
class OtaInstallReceiver : Hilt_OtaInstallReceiver() {

  @Inject internal lateinit var otaUpdater: OtaUpdater

  override fun onReceive(context: Context, intent: Intent) {
    // Must run before otaUpdater is read, because the Hilt base class injects fields here.
    super.onReceive(context, intent)
    // -1 marks a missing session id and is passed on unchanged.
    val session = intent.getIntExtra(PackageInstaller.EXTRA_SESSION_ID, -1)
    // A missing status is treated as failure, so it takes the install-result branch.
    val status = intent.getIntExtra(
      PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE)
    if (status == PackageInstaller.STATUS_PENDING_USER_ACTION) {
      // Запроса подтверждения нет — отдаём это как неудачу установки.
      val confirm = IntentCompat.getParcelableExtra(
        intent, Intent.EXTRA_INTENT, Intent::class.java)
      if (confirm == null) {
        otaUpdater.onInstallResult(
          session, PackageInstaller.STATUS_FAILURE, "нет запроса подтверждения")
        return
      }
      otaUpdater.requestConfirmation(session, confirm)
    } else {
      otaUpdater.onInstallResult(session, status,
        intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE))
    }
  }
}
