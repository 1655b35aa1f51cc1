/*
 * Lets TLS server checks survive a wrong device clock. Client checks and accepted issuers go
 * straight to the wrapped manager, while each of the three server-check overloads runs the
 * delegate's check inside withTrustedRetry. On a CertificateException, shouldRetryWithTrustedTime
 * decides whether to retry from the error's cause chain, the clock's sync flag and its skew; if it
 * declines, the original exception is rethrown. A retry validates the chain with PKIX against
 * anchors built from the AndroidCAStore, dated at clock.now(), and any failure there propagates
 * out of the check.
 */
package net.evnedex.idesk.player

import java.net.Socket
import java.security.KeyStore
import java.security.cert.CertPathValidator
import java.security.cert.CertificateException
import java.security.cert.CertificateFactory
import java.security.cert.PKIXParameters
import java.security.cert.TrustAnchor
import java.security.cert.X509Certificate
import java.util.Date
import java.util.LinkedHashSet
import javax.net.ssl.SSLEngine
import javax.net.ssl.X509ExtendedTrustManager
import timber.log.Timber

/**
 * Wraps the platform trust manager. When server validation fails because a
 * certificate is expired or not yet valid while the system clock is off,
 * the chain is validated again against the system CA store at the trusted
 * time (revocation checking disabled for that retry).
 */
class TrustedTimeTrustManager(
    private val delegate: X509ExtendedTrustManager,
    private val clock: TrustedClock,
) : X509ExtendedTrustManager() {

    override fun checkClientTrusted(chain: Array<out X509Certificate>, authType: String) =
        delegate.checkClientTrusted(chain, authType)

    override fun checkClientTrusted(
        chain: Array<out X509Certificate>,
        authType: String,
        socket: Socket?,
    ) = delegate.checkClientTrusted(chain, authType, socket)

    override fun checkClientTrusted(
        chain: Array<out X509Certificate>,
        authType: String,
        engine: SSLEngine?,
    ) = delegate.checkClientTrusted(chain, authType, engine)

    override fun checkServerTrusted(chain: Array<out X509Certificate>, authType: String) =
        withTrustedRetry(chain) { delegate.checkServerTrusted(chain, authType) }

    override fun checkServerTrusted(
        chain: Array<out X509Certificate>,
        authType: String,
        socket: Socket?,
    ) = withTrustedRetry(chain) { delegate.checkServerTrusted(chain, authType, socket) }

    override fun checkServerTrusted(
        chain: Array<out X509Certificate>,
        authType: String,
        engine: SSLEngine?,
    ) = withTrustedRetry(chain) { delegate.checkServerTrusted(chain, authType, engine) }

    override fun getAcceptedIssuers(): Array<X509Certificate> = delegate.acceptedIssuers

    /**
     * If check() succeeds it returns normally; otherwise the retry replaces the delegate's verdict
     * entirely, so the connection is accepted only when validateAt completes without throwing.
     */
    private inline fun withTrustedRetry(chain: Array<out X509Certificate>, check: () -> Unit) {
        try {
            check()
        } catch (e: CertificateException) {
            // For example, a synced clock with 10 min of skew and an expired-certificate cause
            // gets a retry, while a 4 min skew rethrows because the limit is 5 min.
            if (!shouldRetryWithTrustedTime(e, clock.isSynced, clock.skewMs())) throw e
            Timber.w("TrustedTimeTrustManager: retry at trusted date, skew ${clock.skewMs()} ms")
            validateAt(chain, Date(clock.now()))
        }
    }

    private fun validateAt(chain: Array<out X509Certificate>, date: Date) {
        // A KeyStore must be loaded before aliases() can be read; this one is reopened on every
        // retry rather than cached.
        val ks = KeyStore.getInstance("AndroidCAStore").apply { load(null) }
        val roots = LinkedHashSet<TrustAnchor>()
        for (alias in ks.aliases().toList()) {
            // Entries that are not X.509 certificates are skipped instead of failing the whole
            // retry.
            val cert = ks.getCertificate(alias) as? X509Certificate ?: continue
            roots.add(TrustAnchor(cert, null))
        }
        val params = PKIXParameters(roots).apply {
            isRevocationEnabled = false
            this.date = date
        }
        // The path keeps the chain in the order received, and validate throws
        // CertPathValidatorException when no anchor reaches it at the given date.
        val path = CertificateFactory.getInstance("X.509").generateCertPath(chain.toList())
        CertPathValidator.getInstance("PKIX").validate(path, params)
    }
}
