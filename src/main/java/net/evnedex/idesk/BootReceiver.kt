package net.evnedex.idesk

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import net.evnedex.idesk.player.HomeScreen
import net.evnedex.idesk.player.journal.EventJournal
import net.evnedex.idesk.player.shouldStartOnBoot

/**
 * Загрузка приставки: событие в журнал и запуск плеера, если он не домашний экран
 * (домашний экран система запускает сама).
 */
@AndroidEntryPoint(BroadcastReceiver::class)
class BootReceiver : Hilt_BootReceiver() {

    @Inject
    lateinit var journal: EventJournal

    override fun onReceive(context: Context, intent: Intent) {
        // The Hilt base class injects journal here.
        super.onReceive(context, intent)
        if (intent.action != Intent.ACTION_BOOT_COMPLETED) return
        val home = HomeScreen.status(context)
        val start = shouldStartOnBoot(home)
        journal.log(
            type = "boot.completed",
            data = mapOf("home" to home.name, "start_player" to start),
        )
        if (start) {
            // Android 10+ lets a background start through only with the overlay grant (Autostart).
            context.startActivity(
                Intent(context, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
            )
        }
    }
}
