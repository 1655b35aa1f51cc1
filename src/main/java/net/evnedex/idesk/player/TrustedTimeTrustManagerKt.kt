@file:JvmName("TrustedTimeTrustManagerKt")

package net.evnedex.idesk.player

import java.security.KeyStore
import java.security.cert.CertificateExpiredException
import java.security.cert.CertificateNotYetValidException
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509ExtendedTrustManager
import kotlin.math.abs
import okhttp3.OkHttpClient

/**
 * True when validation failed because a certificate is expired or not yet
 * valid, the trusted clock is synced, and the system clock is off by more
 * than [MIN_SKEW_MS].
 */
fun shouldRetryWithTrustedTime(error: Throwable, isSynced: Boolean, skewMs: Long): Boolean {
    // A skew of exactly 5 min does not qualify, so ordinary drift never relaxes validation.
    if (!isSynced || abs(skewMs) <= MIN_SKEW_MS) return false
    // The validity error may be wrapped, so the whole cause chain is searched.
    var cause: Throwable? = error
    while (cause != null) {
        if (cause is CertificateExpiredException || cause is CertificateNotYetValidException) return true
        cause = cause.cause
    }
    return false
}

/**
 * Configures OkHttpClient to validate server certificates using the system
 * trust store, but with a trusted-time fallback so a wrong system clock does
 * not break connections to otherwise-valid servers.
 */
fun OkHttpClient.Builder.withTrustedTime(clock: TrustedClock): OkHttpClient.Builder {
    val tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
    // A null keystore makes the factory use the system default trust store.
    tmf.init(null as KeyStore?)
    val base = tmf.trustManagers
        .mapNotNull { it as? X509ExtendedTrustManager }
        .firstOrNull() ?: return this
    val wrapped = TrustedTimeTrustManager(base, clock)
    val ctx = SSLContext.getInstance("TLS").apply { init(null, arrayOf(wrapped), null) }
    // OkHttp needs the same trust manager that the SSLContext was built with.
    return sslSocketFactory(ctx.socketFactory, wrapped)
}

private const val MIN_SKEW_MS = 5 * 60 * 1000L
