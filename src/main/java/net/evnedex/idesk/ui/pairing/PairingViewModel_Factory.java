/*
 * Builds PairingViewModel instances from a Context, an HttpClient and a PlayerController. get()
 * resolves the three providers in that order, and newInstance() passes the values by position to
 * the constructor. create() only wraps the providers, so no dependency is resolved until get()
 * runs.
 */
package net.evnedex.idesk.ui.pairing;

import android.content.Context;

import dagger.internal.Factory;

import io.ktor.client.HttpClient;

import javax.inject.Provider;

import net.evnedex.idesk.player.PlayerController;

public final class PairingViewModel_Factory implements Factory<PairingViewModel> {
  private final Provider<Context> contextProvider;

  private final Provider<HttpClient> httpClientProvider;

  private final Provider<PlayerController> playerControllerProvider;

  public PairingViewModel_Factory(Provider<Context> contextProvider,
      Provider<HttpClient> httpClientProvider,
      Provider<PlayerController> playerControllerProvider) {
    this.contextProvider = contextProvider;
    this.httpClientProvider = httpClientProvider;
    this.playerControllerProvider = playerControllerProvider;
  }

  @Override
  public PairingViewModel get() {
    // Arguments are evaluated left to right, so if the HttpClient provider throws, the
    // PlayerController provider is never called and no view model is built.
    return newInstance(contextProvider.get(), httpClientProvider.get(), playerControllerProvider.get());
  }

  public static PairingViewModel_Factory create(Provider<Context> contextProvider,
      Provider<HttpClient> httpClientProvider,
      Provider<PlayerController> playerControllerProvider) {
    return new PairingViewModel_Factory(contextProvider, httpClientProvider, playerControllerProvider);
  }

  public static PairingViewModel newInstance(Context context, HttpClient httpClient,
      PlayerController playerController) {
    return new PairingViewModel(context, httpClient, playerController);
  }
}
