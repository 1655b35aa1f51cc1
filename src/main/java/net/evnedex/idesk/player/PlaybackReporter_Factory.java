/*
 * Builds PlaybackReporter objects from providers for the Android Context, Ktor HttpClient,
 * ContentManager, PlayerController and TrustedClock. The providers are kept as given. get asks
 * each one for a value in that order and forwards the five results to newInstance, which calls the
 * reporter constructor.
 */
package net.evnedex.idesk.player;

import android.content.Context;

import dagger.internal.Factory;

import io.ktor.client.HttpClient;

import javax.inject.Provider;

public final class PlaybackReporter_Factory implements Factory<PlaybackReporter> {
  private final Provider<Context> contextProvider;

  private final Provider<HttpClient> httpClientProvider;

  /**
   * The reporter receives both a ContentManager and a PlayerController. ContentManager_Factory
   * also takes a PlayerController provider, so the providers supplied decide whether both objects
   * see the same controller.
   */
  private final Provider<ContentManager> contentManagerProvider;

  private final Provider<PlayerController> playerControllerProvider;

  private final Provider<TrustedClock> trustedClockProvider;

  public PlaybackReporter_Factory(Provider<Context> contextProvider,
      Provider<HttpClient> httpClientProvider, Provider<ContentManager> contentManagerProvider,
      Provider<PlayerController> playerControllerProvider,
      Provider<TrustedClock> trustedClockProvider) {
    this.contextProvider = contextProvider;
    this.httpClientProvider = httpClientProvider;
    this.contentManagerProvider = contentManagerProvider;
    this.playerControllerProvider = playerControllerProvider;
    this.trustedClockProvider = trustedClockProvider;
  }

  /**
   * Returns a new reporter on every call. An exception from any provider ends the call before the
   * reporter is built.
   */
  @Override
  public PlaybackReporter get() {
    return newInstance(contextProvider.get(), httpClientProvider.get(), contentManagerProvider.get(), playerControllerProvider.get(), trustedClockProvider.get());
  }

  public static PlaybackReporter_Factory create(Provider<Context> contextProvider,
      Provider<HttpClient> httpClientProvider, Provider<ContentManager> contentManagerProvider,
      Provider<PlayerController> playerControllerProvider,
      Provider<TrustedClock> trustedClockProvider) {
    return new PlaybackReporter_Factory(contextProvider, httpClientProvider, contentManagerProvider, playerControllerProvider, trustedClockProvider);
  }

  public static PlaybackReporter newInstance(Context context, HttpClient httpClient,
      ContentManager contentManager, PlayerController playerController,
      TrustedClock trustedClock) {
    return new PlaybackReporter(context, httpClient, contentManager, playerController, trustedClock);
  }
}
