/*
 * Creates OtaUpdater objects from a Context provider and a TrustedClock provider. Neither is
 * resolved until get, which fetches the Context first and the clock second, then builds a new
 * updater through newInstance.
 */
package net.evnedex.idesk.player;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class OtaUpdater_Factory implements Factory<OtaUpdater> {
  private final Provider<Context> contextProvider;

  private final Provider<TrustedClock> trustedClockProvider;

  public OtaUpdater_Factory(Provider<Context> contextProvider,
      Provider<TrustedClock> trustedClockProvider) {
    this.contextProvider = contextProvider;
    this.trustedClockProvider = trustedClockProvider;
  }

  @Override
  public OtaUpdater get() {
    return newInstance(contextProvider.get(), trustedClockProvider.get());
  }

  public static OtaUpdater_Factory create(Provider<Context> contextProvider,
      Provider<TrustedClock> trustedClockProvider) {
    return new OtaUpdater_Factory(contextProvider, trustedClockProvider);
  }

  /**
   * Constructs the updater from already resolved values, using the same argument order as get.
   */
  public static OtaUpdater newInstance(Context context, TrustedClock trustedClock) {
    return new OtaUpdater(context, trustedClock);
  }
}
