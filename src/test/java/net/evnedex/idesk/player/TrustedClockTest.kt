/*
 * Tests TrustedClock's time sources and the trust manager that relies on it, without Robolectric.
 * The first test feeds server time from a heartbeat. It then lets start() sync over SNTP against a
 * UDP responder on the loopback address, with the client's server list pointed at it for the
 * duration. The second test installs a test AndroidCAStore provider and a PKIX trust manager that
 * hold one test root. It then checks certificate chains first against the device clock, then
 * against trusted time.
 */
package net.evnedex.idesk.player

import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.security.GeneralSecurityException
import java.security.KeyStore
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.Security
import java.security.cert.Certificate
import java.security.cert.CertificateException
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.time.Instant
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509ExtendedTrustManager
import kotlin.concurrent.thread
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class TrustedClockTest {

    @Test
    fun clockFollowsServerTimeThenSntp() {
        // elapsed is monotonic time and system is the device's wall clock; here the two move
        // independently.
        val time = FakeTimeSource(elapsed = 50_000, system = ms("2001-01-01T00:00:00Z"))
        val clock = TrustedClock(time)
        assertFalse(clock.isSynced)
        // Before any sync, now() is just the device's wall clock.
        assertEquals(time.system, clock.now())

        // Heartbeat: server time plus half the round trip, then monotonic time on top.
        clock.onServerTime("2030-01-01T00:00:00Z", rttMs = 400)
        time.elapsed += 5_000
        assertTrue(clock.isSynced)
        // 2030-01-01T00:00:00 plus half of the 400 ms round trip is 00:00:00.200; the 5 000 ms of
        // elapsed time added since gives 00:00:05.200.
        assertEquals(ms("2030-01-01T00:00:05.200Z"), clock.now())
        assertEquals(clock.now() - time.system, clock.skewMs())
        // A string that does not parse as an instant is ignored, and the reading stays where it
        // was.
        clock.onServerTime("вчера", rttMs = 0)
        assertEquals(ms("2030-01-01T00:00:05.200Z"), clock.now())

        // SNTP: a responder on this machine's NTP port answers the first server of the list.
        val sntpTime = ms("2031-06-01T12:00:00Z")
        // The socket is bound before the client starts, so the responder already listens when the
        // first query goes out; closing it at the end of use ends the responder thread.
        DatagramSocket(SntpClient.NTP_PORT, InetAddress.getLoopbackAddress()).use { socket ->
            thread(isDaemon = true) {
                // Answers until the socket closes.
                runCatching {
                    while (true) {
                        val request = DatagramPacket(ByteArray(SntpClient.PACKET_SIZE), SntpClient.PACKET_SIZE)
                        socket.receive(request)
                        val reply = SntpClient.buildRequest(sntpTime).apply {
                            this[0] = 0x24 // version 4, server mode
                            this[1] = 1 // stratum
                            // Copies the request's transmit timestamp (bytes 40 to 47) into the
                            // reply's originate field (bytes 24 to 31), as an NTP server does.
                            request.data.copyInto(this, destinationOffset = 24, startIndex = 40, endIndex = 48)
                        }
                        socket.send(DatagramPacket(reply, reply.size, request.socketAddress))
                    }
                }
            }
            // The list is the client's own; the test points its first entry at the responder.
            @Suppress("UNCHECKED_CAST")
            val servers = SntpClient.SERVERS as MutableList<String>
            // The first entry is saved and restored in finally, so the shared list is back to
            // normal afterwards.
            val first = servers[0]
            servers[0] = socket.localAddress.hostAddress
            try {
                clock.start()
                // Polls every 20 ms for up to 10 s of real time; the fake elapsed clock does not
                // move meanwhile, so the synced reading is expected to equal sntpTime exactly.
                val deadline = System.currentTimeMillis() + 10_000
                while (clock.now() != sntpTime && System.currentTimeMillis() < deadline) Thread.sleep(20)
            } finally {
                servers[0] = first
            }
        }
        assertEquals(sntpTime, clock.now())
    }

    @Test
    fun tlsIsCheckedAgainAtTrustedTimeWhenTheSystemClockCallsTheChainExpired() {
        val root = cert("root.pem")
        // Server chains as a handshake brings them, without the root.
        val chain2020 = arrayOf(cert("leaf-2020.pem")) // valid during 2020 only
        val chain2019 = arrayOf(cert("leaf-2019.pem")) // valid in the first half of 2019
        // The platform trust manager and the system CA store both hold the test root.
        val platform = TrustManagerFactory.getInstance("PKIX").apply {
            init(KeyStore.getInstance(KeyStore.getDefaultType()).apply {
                load(null)
                setCertificateEntry("root", root)
            })
        }.trustManagers.filterIsInstance<X509ExtendedTrustManager>().first()
        // root must be set before the provider is inserted, because CaStore's engineLoad reads it
        // when a store is loaded.
        CaStore.root = root
        // Position 1 puts the test provider first, so a KeyStore lookup of type AndroidCAStore
        // resolves to CaStore.
        Security.insertProviderAt(CaStore.provider, 1)
        try {
            val time = FakeTimeSource(system = System.currentTimeMillis())
            val clock = TrustedClock(time)
            val manager = TrustedTimeTrustManager(platform, clock)
            // Not synced: the system clock's verdict stands.
            assertThrows(CertificateException::class.java) { manager.checkServerTrusted(chain2020, "RSA") }

            clock.onServerTime("2020-06-01T00:00:00Z", rttMs = 0)
            // At trusted time 2020-06-01 the 2020 leaf is within its validity and is accepted,
            // while the 2019 leaf, valid only in early 2019, is still rejected.
            manager.checkServerTrusted(chain2020, "RSA")
            assertThrows(GeneralSecurityException::class.java) { manager.checkServerTrusted(chain2019, "RSA") }
        } finally {
            // Removing the provider by name keeps the test store out of later code in the same
            // JVM.
            Security.removeProvider(CaStore.provider.name)
        }
    }

    private fun ms(iso: String) = Instant.parse(iso).toEpochMilli()

    /**
     * The resource path is relative to this class's package; a missing file fails at !! with a
     * NullPointerException.
     */
    private fun cert(name: String) = javaClass.getResourceAsStream(name)!!.use {
        CertificateFactory.getInstance("X.509").generateCertificate(it) as X509Certificate
    }

    /** Android's system CA store ("AndroidCAStore"), holding the test root only. */
    class CaStore : KeyStoreSpi() {
        /**
         * A fresh, empty in-memory store of the default keystore type; every read is delegated to
         * it.
         */
        private val store = KeyStore.getInstance(KeyStore.getDefaultType()).apply { load(null) }

        /**
         * Ignores the stream and password and fills the store with the companion's root, under the
         * alias root.
         */
        override fun engineLoad(stream: java.io.InputStream?, password: CharArray?) =
            store.setCertificateEntry("root", root)
        override fun engineAliases() = store.aliases()
        override fun engineGetCertificate(alias: String) = store.getCertificate(alias)
        override fun engineContainsAlias(alias: String) = store.containsAlias(alias)
        override fun engineSize() = store.size()
        override fun engineIsCertificateEntry(alias: String) = store.isCertificateEntry(alias)
        override fun engineIsKeyEntry(alias: String) = false
        override fun engineGetCertificateAlias(cert: Certificate) = store.getCertificateAlias(cert)
        override fun engineGetKey(alias: String, password: CharArray?) = null
        override fun engineGetCertificateChain(alias: String) = null
        override fun engineGetCreationDate(alias: String) = null
        /**
         * All writes throw, so the store stays read-only after load.
         */
        override fun engineSetKeyEntry(alias: String, key: java.security.Key, password: CharArray?, chain: Array<Certificate>?) =
            throw UnsupportedOperationException()
        override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<Certificate>?) =
            throw UnsupportedOperationException()
        override fun engineSetCertificateEntry(alias: String, cert: Certificate) = throw UnsupportedOperationException()
        override fun engineDeleteEntry(alias: String) = throw UnsupportedOperationException()
        override fun engineStore(stream: java.io.OutputStream?, password: CharArray?) = throw UnsupportedOperationException()

        companion object {
            lateinit var root: X509Certificate
            // The JCA maps the KeyStore type AndroidCAStore to CaStore by class name and creates
            // it reflectively, which needs its public no-argument constructor.
            val provider = object : Provider("TestAndroidCAStore", "1", "AndroidCAStore for tests") {
                init {
                    put("KeyStore.AndroidCAStore", CaStore::class.java.name)
                }
            }
        }
    }
}
