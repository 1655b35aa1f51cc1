/*
 * Supplies IdeskRepository objects built from an Android Context, a Ktor HttpClient and a
 * MediaCacheManager. The providers are held unresolved. get resolves them left to right (context,
 * then HTTP client, then cache manager) and passes the results to newInstance, which calls the
 * repository constructor in the same order.
 */
package net.evnedex.idesk.domain.repository;

import android.content.Context;

import dagger.internal.Factory;

import io.ktor.client.HttpClient;

import javax.inject.Provider;

import net.evnedex.idesk.data.mediaCache.MediaCacheManager;

public final class IdeskRepository_Factory implements Factory<IdeskRepository> {
  private final Provider<Context> contextProvider;

  private final Provider<HttpClient> httpClientProvider;

  private final Provider<MediaCacheManager> mediaCacheManagerProvider;

  public IdeskRepository_Factory(Provider<Context> contextProvider,
      Provider<HttpClient> httpClientProvider,
      Provider<MediaCacheManager> mediaCacheManagerProvider) {
    this.contextProvider = contextProvider;
    this.httpClientProvider = httpClientProvider;
    this.mediaCacheManagerProvider = mediaCacheManagerProvider;
  }

  /**
   * A new repository is built on each call; no instance is kept in this class.
   */
  @Override
  public IdeskRepository get() {
    return newInstance(contextProvider.get(), httpClientProvider.get(), mediaCacheManagerProvider.get());
  }

  public static IdeskRepository_Factory create(Provider<Context> contextProvider,
      Provider<HttpClient> httpClientProvider,
      Provider<MediaCacheManager> mediaCacheManagerProvider) {
    return new IdeskRepository_Factory(contextProvider, httpClientProvider, mediaCacheManagerProvider);
  }

  public static IdeskRepository newInstance(Context context, HttpClient httpClient,
      MediaCacheManager mediaCacheManager) {
    return new IdeskRepository(context, httpClient, mediaCacheManager);
  }
}
