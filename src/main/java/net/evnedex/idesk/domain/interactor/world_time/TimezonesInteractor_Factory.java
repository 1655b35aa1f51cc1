/*
 * Builds TimezonesInteractor objects from three providers: a timezones repository, a trusted clock
 * and a screen time zone provider. The constructor only stores the providers, so no dependency is
 * resolved until get runs. get then pulls one value from each provider in argument order and hands
 * them to newInstance.
 */
package net.evnedex.idesk.domain.interactor.world_time;

import dagger.internal.Factory;

import javax.inject.Provider;

import net.evnedex.idesk.domain.repository.TimezonesRepository;
import net.evnedex.idesk.player.ScreenTimeZoneProvider;
import net.evnedex.idesk.player.TrustedClock;

public final class TimezonesInteractor_Factory implements Factory<TimezonesInteractor> {
  private final Provider<TimezonesRepository> repositoryProvider;

  private final Provider<TrustedClock> trustedClockProvider;

  private final Provider<ScreenTimeZoneProvider> screenTimeZoneProvider;

  public TimezonesInteractor_Factory(Provider<TimezonesRepository> repositoryProvider,
      Provider<TrustedClock> trustedClockProvider,
      Provider<ScreenTimeZoneProvider> screenTimeZoneProvider) {
    this.repositoryProvider = repositoryProvider;
    this.trustedClockProvider = trustedClockProvider;
    this.screenTimeZoneProvider = screenTimeZoneProvider;
  }

  /**
   * Each call asks all three providers again and returns a new interactor. Whether dependencies
   * are shared between interactors depends on the providers passed in.
   */
  @Override
  public TimezonesInteractor get() {
    return newInstance(repositoryProvider.get(), trustedClockProvider.get(), screenTimeZoneProvider.get());
  }

  public static TimezonesInteractor_Factory create(
      Provider<TimezonesRepository> repositoryProvider, Provider<TrustedClock> trustedClockProvider,
      Provider<ScreenTimeZoneProvider> screenTimeZoneProvider) {
    return new TimezonesInteractor_Factory(repositoryProvider, trustedClockProvider, screenTimeZoneProvider);
  }

  /**
   * Skips the providers for callers that already hold the three dependencies.
   */
  public static TimezonesInteractor newInstance(TimezonesRepository repository,
      TrustedClock trustedClock, ScreenTimeZoneProvider screenTimeZoneProvider) {
    return new TimezonesInteractor(repository, trustedClock, screenTimeZoneProvider);
  }
}
