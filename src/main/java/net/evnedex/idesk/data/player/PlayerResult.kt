package net.evnedex.idesk.data.player

import io.ktor.http.HttpStatusCode
import kotlin.ranges.coerceAtMost
import kotlin.ranges.coerceIn

/** Исход одного вызова шлюза. */
sealed class PlayerResult<out T> {
    data class Success<out T>(val status: Int, val data: T?) : PlayerResult<T>()

    /** 304: тело не изменилось. */
    data object NotModified : PlayerResult<Nothing>()

    /** Не HTTP-ошибка: сетевой сбой / таймаут / нет связи. */
    data class NetworkError(val cause: Throwable) : PlayerResult<Nothing>()

    /** Любой HTTP-ответ с ошибочным статусом. */
    data class Failure(
        val status: Int,
        /** Код ошибки, например [ACCOUNT_BLOCKED] для 403. */
        val code: String?,
        val message: String?,
        val retryAfterSec: Long? = null,
    ) : PlayerResult<Nothing>() {
        /** Классификация по HTTP-статусу и коду ошибки. */
        val kind: FailureKind
            get() = when {
                status == HttpStatusCode.Unauthorized.value -> FailureKind.DeviceRevoked
                // A 403 with any other code, or with none, falls through to Other.
                status == HttpStatusCode.Forbidden.value && code == ACCOUNT_BLOCKED -> FailureKind.AccountBlocked
                status == HttpStatusCode.Gone.value -> FailureKind.PairingExpired
                status == HttpStatusCode.NotFound.value -> FailureKind.NotFound
                status == HttpStatusCode.TooManyRequests.value -> FailureKind.RateLimited
                status == HttpStatusCode.UnprocessableEntity.value -> FailureKind.Validation
                status >= 500 -> FailureKind.Server
                else -> FailureKind.Other
            }
    }

    companion object {
        const val ACCOUNT_BLOCKED = "ACCOUNT_BLOCKED"
    }
}

/**
 * Экспоненциальный бэкофф: 5с → 5м.
 * Если задан положительный [retryAfterSec], используется он.
 */
fun retryDelayMillis(failedAttempts: Int, retryAfterSec: Long? = null): Long {
    // A positive server delay is returned as is and is not held to the 5-minute cap.
    if (retryAfterSec != null && retryAfterSec > 0) return retryAfterSec * 1000
    // The exponent is clamped to 0..6. Attempt 1 gives 5 s and attempt 3 gives 20 s. Attempt 7 or
    // more gives 320 s, which the next line cuts to 300 s. Zero or negative attempts give 5 s.
    val base = 5_000L * (1L shl (failedAttempts - 1).coerceIn(0, 6))
    return base.coerceAtMost(5 * 60_000L)
}
