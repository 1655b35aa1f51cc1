/*
 * Provides the network client, time source and server time-zone store to the application
 * component.
 */
package net.evnedex.idesk.di

import android.content.Context
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import io.ktor.client.HttpClient
import javax.inject.Named
import net.evnedex.idesk.player.AndroidTimeSource
import net.evnedex.idesk.player.PrefsServerTimeZoneStore
import net.evnedex.idesk.player.ServerTimeZoneStore
import net.evnedex.idesk.player.TimeSource
import net.evnedex.idesk.player.TrustedClock

@Module
@InstallIn(SingletonComponent::class)
abstract class NetworkModule {

    companion object {
        /**
         * Unscoped, so each injection builds a fresh client; consumers must use this exact Named
         * string to receive it.
         */
        @Provides
        @Named("https://api.i-desk.pro")
        fun provideHttpClient(
            @ApplicationContext context: Context,
            trustedClock: TrustedClock,
        ): HttpClient = getKtorHttpClient(
            context,
            trustedClock = trustedClock,
        )

        /**
         * Also unscoped, so every consumer gets its own AndroidTimeSource.
         */
        @Provides
        fun provideTimeSource(): TimeSource = AndroidTimeSource()

        /**
         * Exposes the preferences-backed store through its interface; Dagger constructs the store
         * itself from its own binding.
         */
        @Provides
        fun provideServerTimeZoneStore(store: PrefsServerTimeZoneStore): ServerTimeZoneStore = store
    }
}
