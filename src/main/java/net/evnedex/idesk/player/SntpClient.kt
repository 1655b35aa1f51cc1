package net.evnedex.idesk.player

import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress

/**
 * Минимальный SNTP-клиент без внешних зависимостей, на java.net.DatagramSocket.
 *
 * Сервер возвращает NTP-эпоху (секунды с 1900-01-01); отнимаем дельту до Unix-эпохи (1970)
 * и переводим в миллисекунды.
 */
object SntpClient {

    // Список NTP-серверов.
    val SERVERS: List<String> = listOf(
        "ru.pool.ntp.org",
        "pool.ntp.org",
        "time.google.com",
    )

    const val NTP_PORT = 123
    const val TIMEOUT_MS = 3_000
    const val PACKET_SIZE = 48

    // Секунды между NTP-эпохой (1900) и Unix-эпохой (1970).
    const val NTP_EPOCH_OFFSET_SEC = 2_208_988_800L

    // Смещение поля transmit-timestamp в NTP-пакете.
    private const val TRANSMIT_OFFSET = 40

    // Смещение originate-timestamp (время запроса, эхом возвращается сервером).
    private const val ORIGINATE_OFFSET = 24

    // Режим сервера в NTP-пакете.
    private const val MODE_SERVER = 4

    // Stratum 0: пакет Kiss-o'-Death, корректного времени не несёт.
    private const val STRATUM_KOD = 0

    // Предел валидного stratum.
    private const val STRATUM_MAX = 15

    // Знаменатель 32-битной дробной части NTP-таймстемпа (2^32).
    private const val FRACTION_DENOMINATOR = 4_294_967_296L

    /**
     * Запрашивает время у одного сервера.
     * @return SNTP-оценка времени в мс UTC (с поправкой на RTT), либо null, если сервер
     *         недоступен, таймаутит или дал невалидный ответ.
     */
    fun query(
        server: String,
        timeSource: TimeSource,
        timeoutMs: Int = TIMEOUT_MS,
    ): Long? = runCatching {
        // runCatching turns DNS failure, receive timeout and socket errors into a null result.
        DatagramSocket().use { socket ->
            socket.soTimeout = timeoutMs
            // The wall-clock time only serves as an echo token in the request. The result never
            // uses it.
            val requestPacket = buildRequest(timeSource.systemTimeMillis())
            val address = InetAddress.getByName(server)

            // Замеряем RTT по elapsedRealtimeMs, не wall-clock.
            val sendElapsedMs = timeSource.elapsedRealtimeMs()
            socket.send(DatagramPacket(requestPacket, requestPacket.size, address, NTP_PORT))

            val reply = ByteArray(PACKET_SIZE)
            val replyPacket = DatagramPacket(reply, reply.size)
            socket.receive(replyPacket)
            // A rejected reply returns null with no retry, and use still closes the socket.
            if (!isResponseValid(reply, requestPacket)) return@use null
            val recvElapsedMs = timeSource.elapsedRealtimeMs()

            // Example: an RTT of 80 ms adds 40 ms to the server transmit time, assuming a
            // symmetric path.
            val rttMs = recvElapsedMs - sendElapsedMs
            // Correct transmit-timestamp на половину RTT, чтобы компенсировать сетевую задержку.
            parseTransmitTimestampMs(reply) + rttMs / 2
        }
    }.getOrNull()

    /**
     * Проверяет, что ответ — серверный пакет допустимого stratum, с ненулевым transmit
     * timestamp и с originate, совпадающим с нашим запросом. Чужой/старый пакет или пакет
     * Kiss-o'-Death отсеиваются здесь. [response] и [request] — сырые 48-байтные пакеты.
     */
    fun isResponseValid(response: ByteArray, request: ByteArray): Boolean {
        if (response.size < PACKET_SIZE || request.size < PACKET_SIZE) return false

        // The low three bits of byte 0 hold the mode.
        val mode = response[0].toInt() and 0b111
        if (mode != MODE_SERVER) return false

        val stratum = response[1].toInt() and 0xFF
        // stratum 0 = Kiss-o'-Death; больше 15 = невалидный сервер.
        if (stratum == STRATUM_KOD || stratum > STRATUM_MAX) return false

        // Нулевой transmit timestamp — невалидный ответ.
        if (readUInt32(response, TRANSMIT_OFFSET) == 0L &&
            readUInt32(response, TRANSMIT_OFFSET + 4) == 0L) {
            return false
        }

        // Эхо нашего запроса в OriginateTimestamp (bytes 24..31). Отбросить всё, где это не так.
        for (i in 0 until 8) {
            // The server copies our transmit timestamp into its originate field, so the bytes must
            // match exactly.
            if (response[ORIGINATE_OFFSET + i] != request[TRANSMIT_OFFSET + i]) return false
        }

        return true
    }

    fun buildRequest(nowMs: Long): ByteArray {
        val packet = ByteArray(PACKET_SIZE)
        // LI = 0, VN = 3, Mode = 3 (клиент): 0b00_011_011 = 0x1B.
        packet[0] = 0x1B
        // Текущее время пишется в поля originate и transmit; сервер эхом вернёт transmit как
        // OriginateTimestamp (bytes 24..31), это поле проверяется в [isResponseValid].
        writeNtpTimestamp(packet, ORIGINATE_OFFSET, nowMs)
        writeNtpTimestamp(packet, TRANSMIT_OFFSET, nowMs)
        return packet
    }

    fun parseTransmitTimestampMs(packet: ByteArray): Long {
        require(packet.size >= PACKET_SIZE) { "NTP packet too short: ${packet.size}" }

        val seconds = readUInt32(packet, TRANSMIT_OFFSET)
        val fraction = readUInt32(packet, TRANSMIT_OFFSET + 4)

        // Example: NTP second 2_208_988_800 maps to Unix second 0.
        val unixSeconds = seconds - NTP_EPOCH_OFFSET_SEC
        // Example: a fraction of 2^31 gives 500 ms. Because the fraction is below 2^32, the
        // product cannot overflow a Long.
        val millis = fraction * 1000L / FRACTION_DENOMINATOR
        return unixSeconds * 1000L + millis
    }

    private fun writeNtpTimestamp(packet: ByteArray, offset: Int, epochMs: Long) {
        val unixSeconds = epochMs / 1000L
        val seconds = unixSeconds + NTP_EPOCH_OFFSET_SEC
        // Example: a 250 ms remainder gives a fraction of 1_073_741_824 (2^30).
        val fraction = (epochMs % 1000L) * FRACTION_DENOMINATOR / 1000L

        writeUInt32(packet, offset, seconds)
        writeUInt32(packet, offset + 4, fraction)
    }

    private fun writeUInt32(packet: ByteArray, offset: Int, value: Long) {
        // Младшие 4 байта значения, big-endian.
        for (i in 0 until 4) {
            // Shifts of 24, 16, 8 and 0 put the high byte first. Bits above the low 32 are
            // dropped.
            packet[offset + i] = (value shr (24 - i * 8)).toByte()
        }
    }

    private fun readUInt32(packet: ByteArray, offset: Int): Long {
        var value = 0L
        for (i in 0 until 4) {
            // Masking with 0xFF undoes sign extension of the signed byte.
            value = (value shl 8) or (packet[offset + i].toLong() and 0xFF)
        }
        return value
    }
}
