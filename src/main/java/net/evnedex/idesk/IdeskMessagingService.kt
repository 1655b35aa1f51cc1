/*
 * Relays Firebase Cloud Messaging callbacks to the player. A push's data payload is only written
 * to the debug log and never parsed, so what a message carries does not change the outcome.
 */
package net.evnedex.idesk

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import net.evnedex.idesk.player.PlayerController
import timber.log.Timber

/**
 * FCM — сигнал разбудить плеер: и новый токен, и любое сообщение будят PlayerController.
 */
@AndroidEntryPoint(FirebaseMessagingService::class)
class IdeskMessagingService : Hilt_IdeskMessagingService() {

    @Inject
    lateinit var playerController: PlayerController

    /**
     * The new token is neither stored nor forwarded here; only the fact that it changed is used.
     */
    override fun onNewToken(token: String) {
        super.onNewToken(token)
        playerController.wake()
    }

    override fun onMessageReceived(message: RemoteMessage) {
        Timber.d("FCM message: ${message.data}")
        playerController.wake()
    }
}
