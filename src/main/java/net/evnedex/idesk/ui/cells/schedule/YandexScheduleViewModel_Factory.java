/*
 * Creates schedule view models from a schedule interactor and a timezones interactor. Each is
 * taken from its provider inside get() and passed, in that order, to the constructor through
 * newInstance().
 */
package net.evnedex.idesk.ui.cells.schedule;

import dagger.internal.Factory;

import javax.inject.Provider;

import net.evnedex.idesk.domain.interactor.YandexScheduleInteractor;
import net.evnedex.idesk.domain.interactor.world_time.TimezonesInteractor;

public final class YandexScheduleViewModel_Factory implements Factory<YandexScheduleViewModel> {
  private final Provider<YandexScheduleInteractor> interactorProvider;

  private final Provider<TimezonesInteractor> timezonesInteractorProvider;

  /**
   * Only stores the providers; nothing is resolved until get() is called.
   */
  public YandexScheduleViewModel_Factory(Provider<YandexScheduleInteractor> interactorProvider,
      Provider<TimezonesInteractor> timezonesInteractorProvider) {
    this.interactorProvider = interactorProvider;
    this.timezonesInteractorProvider = timezonesInteractorProvider;
  }

  @Override
  public YandexScheduleViewModel get() {
    // Both providers are asked on every call, and each call builds a new view model. Callers that
    // already hold the two interactors can use newInstance() instead.
    return newInstance(interactorProvider.get(), timezonesInteractorProvider.get());
  }

  public static YandexScheduleViewModel_Factory create(
      Provider<YandexScheduleInteractor> interactorProvider,
      Provider<TimezonesInteractor> timezonesInteractorProvider) {
    return new YandexScheduleViewModel_Factory(interactorProvider, timezonesInteractorProvider);
  }

  public static YandexScheduleViewModel newInstance(YandexScheduleInteractor interactor,
      TimezonesInteractor timezonesInteractor) {
    return new YandexScheduleViewModel(interactor, timezonesInteractor);
  }
}
