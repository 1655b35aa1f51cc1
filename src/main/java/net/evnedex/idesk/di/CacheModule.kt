/*
 * Supplies single app-wide instances of the context, media player, media cache manager and image
 * loader.
 */
package net.evnedex.idesk.di

import android.app.Application
import android.content.Context
import androidx.media3.exoplayer.ExoPlayer
import coil.Coil
import coil.ImageLoader
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import net.evnedex.idesk.data.mediaCache.MediaCacheManager
import net.evnedex.idesk.player.TrustedClock
import net.evnedex.uikit.media3.createExtensionRenderersFactory

@Module
@InstallIn(SingletonComponent::class)
object CacheModule {

    /**
     * Every unqualified Context injection, including the providers below, receives the application
     * context rather than an activity.
     */
    @Provides
    @Singleton
    fun provideContext(application: Application): Context = application.applicationContext

    @Provides
    @Singleton
    fun provideExoPlayer(context: Context): ExoPlayer {
        // Рендереры с экстеншен-декодерами из net.evnedex:uikit.
        return ExoPlayer.Builder(context)
            .setRenderersFactory(createExtensionRenderersFactory(context))
            .build()
    }

    @Provides
    @Singleton
    fun provideMediaCacheManager(
        context: Context,
        trustedClock: TrustedClock,
    ): MediaCacheManager = MediaCacheManager(context, trustedClock)

    /**
     * Coil.imageLoader returns Coil's process-wide loader, so injected and implicit Coil image
     * requests share one loader and cache.
     */
    @Provides
    @Singleton
    fun provideImageLoader(context: Context): ImageLoader = Coil.imageLoader(context)
}
