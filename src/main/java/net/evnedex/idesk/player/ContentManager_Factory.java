/*
 * Constructs ContentManager objects from providers for the Android Context, the Ktor HttpClient,
 * the MediaCacheManager, the PlayerController and the OrientationHolder. The providers are stored
 * untouched until get. get resolves all five in that order and builds a fresh manager through
 * newInstance.
 */
package net.evnedex.idesk.player;

import android.content.Context;

import dagger.internal.Factory;

import io.ktor.client.HttpClient;

import javax.inject.Provider;

import net.evnedex.idesk.data.mediaCache.MediaCacheManager;
import net.evnedex.idesk.domain.model.OrientationHolder;

public final class ContentManager_Factory implements Factory<ContentManager> {
  private final Provider<Context> contextProvider;

  private final Provider<HttpClient> httpClientProvider;

  /**
   * Provider of the MediaCacheManager. get passes its resolved value as the third constructor
   * argument.
   */
  private final Provider<MediaCacheManager> mediaCacheProvider;

  private final Provider<PlayerController> playerControllerProvider;

  private final Provider<OrientationHolder> orientationHolderProvider;

  public ContentManager_Factory(Provider<Context> contextProvider,
      Provider<HttpClient> httpClientProvider, Provider<MediaCacheManager> mediaCacheProvider,
      Provider<PlayerController> playerControllerProvider,
      Provider<OrientationHolder> orientationHolderProvider) {
    this.contextProvider = contextProvider;
    this.httpClientProvider = httpClientProvider;
    this.mediaCacheProvider = mediaCacheProvider;
    this.playerControllerProvider = playerControllerProvider;
    this.orientationHolderProvider = orientationHolderProvider;
  }

  /**
   * Each call produces a new ContentManager. Whether the cache, controller and orientation holder
   * are shared with other objects depends on the providers passed in.
   */
  @Override
  public ContentManager get() {
    return newInstance(contextProvider.get(), httpClientProvider.get(), mediaCacheProvider.get(), playerControllerProvider.get(), orientationHolderProvider.get());
  }

  public static ContentManager_Factory create(Provider<Context> contextProvider,
      Provider<HttpClient> httpClientProvider, Provider<MediaCacheManager> mediaCacheProvider,
      Provider<PlayerController> playerControllerProvider,
      Provider<OrientationHolder> orientationHolderProvider) {
    return new ContentManager_Factory(contextProvider, httpClientProvider, mediaCacheProvider, playerControllerProvider, orientationHolderProvider);
  }

  /**
   * The mediaCacheProvider parameter receives a MediaCacheManager instance, not a Provider, and it
   * is passed straight to the constructor.
   */
  public static ContentManager newInstance(Context context, HttpClient httpClient,
      MediaCacheManager mediaCacheProvider, PlayerController playerController,
      OrientationHolder orientationHolder) {
    return new ContentManager(context, httpClient, mediaCacheProvider, playerController, orientationHolder);
  }
}
