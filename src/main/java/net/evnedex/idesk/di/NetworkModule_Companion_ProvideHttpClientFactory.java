/*
 * Supplies a Ktor HttpClient to Dagger by passing a Context and a TrustedClock to
 * NetworkModule.Companion.provideHttpClient. On each call, get() resolves the Context provider
 * first and the TrustedClock provider second. The static provideHttpClient does the same work for
 * callers that already hold both objects.
 */
package net.evnedex.idesk.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.ktor.client.HttpClient;

import javax.inject.Provider;

import net.evnedex.idesk.player.TrustedClock;

public final class NetworkModule_Companion_ProvideHttpClientFactory implements Factory<HttpClient> {
  private final Provider<Context> contextProvider;

  private final Provider<TrustedClock> trustedClockProvider;

  public NetworkModule_Companion_ProvideHttpClientFactory(Provider<Context> contextProvider,
      Provider<TrustedClock> trustedClockProvider) {
    this.contextProvider = contextProvider;
    this.trustedClockProvider = trustedClockProvider;
  }

  @Override
  public HttpClient get() {
    return provideHttpClient(contextProvider.get(), trustedClockProvider.get());
  }

  public static NetworkModule_Companion_ProvideHttpClientFactory create(
      Provider<Context> contextProvider, Provider<TrustedClock> trustedClockProvider) {
    return new NetworkModule_Companion_ProvideHttpClientFactory(contextProvider, trustedClockProvider);
  }

  public static HttpClient provideHttpClient(Context context, TrustedClock trustedClock) {
    // A null client from the module method fails here with a NullPointerException instead of being
    // injected.
    return Preconditions.checkNotNullFromProvides(NetworkModule.Companion.provideHttpClient(context, trustedClock));
  }
}
