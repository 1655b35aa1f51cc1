/*
 * Creates TrustedClock objects from a TimeSource provider. The time source is fetched only inside
 * get, and a new clock is returned on each call.
 */
package net.evnedex.idesk.player;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TrustedClock_Factory implements Factory<TrustedClock> {
  private final Provider<TimeSource> timeSourceProvider;

  public TrustedClock_Factory(Provider<TimeSource> timeSourceProvider) {
    this.timeSourceProvider = timeSourceProvider;
  }

  @Override
  public TrustedClock get() {
    return newInstance(timeSourceProvider.get());
  }

  public static TrustedClock_Factory create(Provider<TimeSource> timeSourceProvider) {
    return new TrustedClock_Factory(timeSourceProvider);
  }

  /**
   * Wraps an existing TimeSource in a new clock without a provider.
   */
  public static TrustedClock newInstance(TimeSource timeSource) {
    return new TrustedClock(timeSource);
  }
}
