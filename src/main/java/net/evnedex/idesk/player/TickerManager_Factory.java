/*
 * Builds TickerManager objects from a Ktor HttpClient provider and a ContentManager provider. get
 * resolves the client first, then the content manager, and returns a new ticker manager each time.
 */
package net.evnedex.idesk.player;

import dagger.internal.Factory;

import io.ktor.client.HttpClient;

import javax.inject.Provider;

public final class TickerManager_Factory implements Factory<TickerManager> {
  private final Provider<HttpClient> httpClientProvider;

  /**
   * If this is a ContentManager_Factory, resolving it builds a new ContentManager with its own
   * five lookups.
   */
  private final Provider<ContentManager> contentManagerProvider;

  public TickerManager_Factory(Provider<HttpClient> httpClientProvider,
      Provider<ContentManager> contentManagerProvider) {
    this.httpClientProvider = httpClientProvider;
    this.contentManagerProvider = contentManagerProvider;
  }

  @Override
  public TickerManager get() {
    return newInstance(httpClientProvider.get(), contentManagerProvider.get());
  }

  public static TickerManager_Factory create(Provider<HttpClient> httpClientProvider,
      Provider<ContentManager> contentManagerProvider) {
    return new TickerManager_Factory(httpClientProvider, contentManagerProvider);
  }

  /**
   * Takes resolved objects directly.
   */
  public static TickerManager newInstance(HttpClient httpClient, ContentManager contentManager) {
    return new TickerManager(httpClient, contentManager);
  }
}
