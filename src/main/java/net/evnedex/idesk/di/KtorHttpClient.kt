package net.evnedex.idesk.di

import android.content.Context
import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.request.bearerAuth
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json
import net.evnedex.idesk.data.player.DeviceTokenStore
import net.evnedex.idesk.player.TrustedClock
import net.evnedex.idesk.player.withTrustedTime
import okhttp3.OkHttpClient

/**
 * The player API client: OkHttp with the trusted-time TLS check, JSON bodies, every request
 * against [apiBaseUrl] and, once the device is paired, with its token. Non-2xx answers are
 * returned, not thrown: PlayerApi reads the status itself.
 */
fun getKtorHttpClient(context: Context, trustedClock: TrustedClock): HttpClient = HttpClient(OkHttp) {
    engine {
        preconfigured = OkHttpClient.Builder().withTrustedTime(trustedClock).build()
    }
    expectSuccess = false
    install(ContentNegotiation) {
        json(Json {
            ignoreUnknownKeys = true
            encodeDefaults = true
            explicitNulls = false
        })
    }
    // The block runs for every request, so a token saved or cleared while the app runs is used
    // from the next request on.
    defaultRequest {
        url(apiBaseUrl())
        DeviceTokenStore.get(context)?.let { bearerAuth(it) }
    }
}
