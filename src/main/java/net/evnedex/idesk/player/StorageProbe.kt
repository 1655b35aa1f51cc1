package net.evnedex.idesk.player

import android.os.Environment
import android.os.StatFs
import java.util.concurrent.TimeUnit

object StorageProbe {

    private const val BYTES_IN_MB = 1024L * 1024L
    private const val KB_IN_MB = 1024L
    private const val DF_TIMEOUT_SEC = 3L

    /**
     * Наименьшая свободная память (МиБ) в /data по данным `StatFs` и `df`; берём минимум
     * из доступных значений, null — если ни одно не получено.
     */
    fun freeMb(): Long? {
        val path = Environment.getDataDirectory().path
        val viaStatFs = runCatching { StatFs(path).availableBytes / BYTES_IN_MB }.getOrNull()
        val viaDf = runCatching { dfAvailableKb(path)?.let { it / KB_IN_MB } }.getOrNull()
        val candidates = listOfNotNull(viaStatFs, viaDf)
        // The minimum keeps the more pessimistic of the two sources.
        return if (candidates.isEmpty()) null else candidates.minOf { it }
    }

    private fun dfAvailableKb(path: String): Long? {
        val process = ProcessBuilder("df", "-k", path).redirectErrorStream(true).start()
        // Output is read to the end before waitFor, so the timeout only covers the time after df
        // closes its output.
        val text = process.inputStream.bufferedReader().use { it.readText() }
        if (!process.waitFor(DF_TIMEOUT_SEC, TimeUnit.SECONDS)) {
            process.destroy()
            return null
        }
        return parseDfAvailableKb(text)
    }
}

/**
 * Парсит колонку Available (KiB) из вывода `df -k <path>`: после строки заголовка берёт третий
 * числовой токен. Возвращает `null`, если в первой строке нет Available, строк меньше двух
 * или числовых токенов меньше трёх.
 */
fun parseDfAvailableKb(output: String): Long? {
    val lines = output.lines().map { it.trim() }.filter { it.isNotEmpty() }
    if (lines.size < 2 || !lines.first().contains("Available", ignoreCase = true)) return null
    // Lines are joined so wrapped output still parses. Example: "/dev/x 10240 4096 6144 40% /data"
    // gives the numbers 10240, 4096 and 6144, and index 2 is 6144.
    val numbers = lines.drop(1).joinToString(" ").split(Regex("\\s+")).mapNotNull { it.toLongOrNull() }
    return numbers.getOrNull(2)
}
