/*
 * Builds a zip in memory and returns its bytes: each readable file of the given list under
 * journal/, then a device.txt summary, then logcat.txt when the logcat process can be run. The
 * network lookup, name resolution and logcat steps each catch their own failures, so a failing
 * probe leaves out one line or entry rather than the whole archive. Nothing touches disk; the
 * archive is held whole in memory until it is returned.
 */
package net.evnedex.idesk.player.journal

import android.content.Context
import android.net.ConnectivityManager
import android.os.Build
import android.os.SystemClock
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetAddress
import java.time.Instant
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import net.evnedex.idesk.BuildConfig
import net.evnedex.idesk.player.StorageProbe

/**
 * Архив для команды collect_logs: файлы журнала, сводка об устройстве и его связи с
 * сервером [collect] и хвост logcat плеера.
 */
object LogCollector {
    /**
     * Passed to logcat as -t, so only the last 5,000 buffered lines are kept.
     */
    private const val LOGCAT_LINES = 5_000
    /**
     * Bounds only the wait for logcat to exit, which comes after its output has been read to the
     * end.
     */
    private const val LOGCAT_TIMEOUT_SEC = 5L

    /**
     * Entries are written in a fixed order: journal files first, then device.txt, then logcat.txt
     * if logcat produced anything.
     */
    fun collect(context: Context, files: List<File>, serverHost: String): ByteArray {
        val out = ByteArrayOutputStream()
        ZipOutputStream(out).use { zip ->
            for (file in files) {
                // A file that can't be read is left out rather than failing the archive.
                val bytes = runCatching { file.readBytes() }.getOrNull() ?: continue
                zip.putNextEntry(ZipEntry("journal/${file.name}"))
                zip.write(bytes)
                zip.closeEntry()
            }
            // Written whatever happened to the journal files, so even an archive with no readable
            // files carries the summary.
            zip.putNextEntry(ZipEntry("device.txt"))
            zip.write(deviceSummary(context, serverHost).toByteArray())
            zip.closeEntry()
            // A null from logcat() means the process could not be run, and then the archive simply
            // has no logcat.txt entry.
            logcat()?.let {
                zip.putNextEntry(ZipEntry("logcat.txt"))
                zip.write(it)
                zip.closeEntry()
            }
        }
        // Read only after use has closed the stream: closing finishes the last entry and writes
        // the zip's central directory, without which the bytes are not a readable archive.
        return out.toByteArray()
    }

    private fun deviceSummary(context: Context, serverHost: String): String = buildString {
        appendLine("collected_at: ${Instant.now()}")
        appendLine("app: ${context.packageName} ${BuildConfig.VERSION_NAME} (${BuildConfig.VERSION_CODE})")
        appendLine("device: ${Build.MANUFACTURER} ${Build.MODEL} (${Build.DEVICE}), Android ${Build.VERSION.RELEASE} (API ${Build.VERSION.SDK_INT})")
        appendLine("firmware: ${Build.DISPLAY}")
        // elapsedRealtime counts time spent in deep sleep too; integer division truncates, so
        // 12,999 ms gives 12.
        appendLine("uptime_sec: ${SystemClock.elapsedRealtime() / 1000}")
        appendLine("timezone: ${TimeZone.getDefault().id}")
        appendLine("storage_free_mb: ${StorageProbe.freeMb()}")
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network, or if the lookup throws, props is null and the fallback text is
        // written instead of the interface, addresses and DNS lines.
        val props = runCatching { cm.getLinkProperties(cm.activeNetwork) }.getOrNull()
        appendLine("network: ${props?.interfaceName ?: "нет активной сети"}")
        props?.let { p ->
            appendLine("addresses: ${p.linkAddresses.joinToString()}")
            appendLine("dns: ${p.dnsServers.joinToString { it.hostAddress ?: "" }}")
        }
        // A blocking name lookup on the caller's thread; on failure only the exception's class
        // name is written, for example UnknownHostException.
        val resolved = runCatching { InetAddress.getAllByName(serverHost).joinToString { it.hostAddress ?: "" } }
        appendLine("server: $serverHost → ${resolved.getOrElse { "не разрешается (${it.javaClass.simpleName})" }}")
    }

    /** Хвост logcat процесса; null, если logcat недоступен. */
    private fun logcat(): ByteArray? = runCatching {
        // -d dumps the buffer and exits instead of following it; stderr is merged in, so logcat's
        // own error text lands in the same bytes.
        val process = ProcessBuilder("logcat", "-d", "-v", "time", "-t", LOGCAT_LINES.toString())
            .redirectErrorStream(true)
            .start()
        // Reading to the end first drains the pipe; the waitFor result is not checked, and the
        // bytes are returned either way.
        val bytes = process.inputStream.use { it.readBytes() }
        process.waitFor(LOGCAT_TIMEOUT_SEC, TimeUnit.SECONDS)
        bytes
    }.getOrNull()
}
