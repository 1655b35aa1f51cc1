/*
 * Supplies BroadcastsDetailViewModel instances from ten providers, one for each constructor
 * dependency. create() wraps the providers in a factory, get() resolves them in declaration order,
 * and newInstance() passes the resolved values by position to the view model constructor. The
 * factory holds no state besides the providers, so each get() yields a separate view model.
 */
package net.evnedex.idesk.ui.broadcasts.detail;

import dagger.internal.Factory;

import javax.inject.Provider;

import net.evnedex.idesk.domain.interactor.CurrencyInteractor;
import net.evnedex.idesk.domain.interactor.WaterInteractor;
import net.evnedex.idesk.domain.interactor.WeatherInteractor;
import net.evnedex.idesk.domain.interactor.world_time.TimezonesInteractor;
import net.evnedex.idesk.domain.model.OrientationHolder;
import net.evnedex.idesk.player.ContentManager;
import net.evnedex.idesk.player.PlaybackReporter;
import net.evnedex.idesk.player.PlayerController;
import net.evnedex.idesk.player.TickerManager;
import net.evnedex.idesk.player.TrustedClock;

/**
 * Every field is assigned once in the constructor and never reassigned. Whether a provider returns
 * a shared dependency or a fresh one is decided by that provider, not here.
 */
public final class BroadcastsDetailViewModel_Factory implements Factory<BroadcastsDetailViewModel> {
  /**
   * The fields are declared in the same order as the constructor's parameters, and get() resolves
   * and passes the values in that order.
   */
  private final Provider<OrientationHolder> orientationHolderProvider;

  private final Provider<ContentManager> contentManagerProvider;

  private final Provider<PlayerController> playerControllerProvider;

  private final Provider<PlaybackReporter> playbackReporterProvider;

  private final Provider<WeatherInteractor> weatherInteractorProvider;

  private final Provider<WaterInteractor> waterInteractorProvider;

  private final Provider<CurrencyInteractor> currencyInteractorProvider;

  private final Provider<TimezonesInteractor> timezonesInteractorProvider;

  private final Provider<TrustedClock> trustedClockProvider;

  private final Provider<TickerManager> tickerManagerProvider;

  /**
   * Stores the providers without calling them, so building the factory resolves nothing. A
   * provider that would fail only fails later, when get() runs.
   */
  public BroadcastsDetailViewModel_Factory(Provider<OrientationHolder> orientationHolderProvider,
      Provider<ContentManager> contentManagerProvider,
      Provider<PlayerController> playerControllerProvider,
      Provider<PlaybackReporter> playbackReporterProvider,
      Provider<WeatherInteractor> weatherInteractorProvider,
      Provider<WaterInteractor> waterInteractorProvider,
      Provider<CurrencyInteractor> currencyInteractorProvider,
      Provider<TimezonesInteractor> timezonesInteractorProvider,
      Provider<TrustedClock> trustedClockProvider, Provider<TickerManager> tickerManagerProvider) {
    this.orientationHolderProvider = orientationHolderProvider;
    this.contentManagerProvider = contentManagerProvider;
    this.playerControllerProvider = playerControllerProvider;
    this.playbackReporterProvider = playbackReporterProvider;
    this.weatherInteractorProvider = weatherInteractorProvider;
    this.waterInteractorProvider = waterInteractorProvider;
    this.currencyInteractorProvider = currencyInteractorProvider;
    this.timezonesInteractorProvider = timezonesInteractorProvider;
    this.trustedClockProvider = trustedClockProvider;
    this.tickerManagerProvider = tickerManagerProvider;
  }

  @Override
  public BroadcastsDetailViewModel get() {
    // Java evaluates the arguments left to right, so the providers are asked in field order on
    // every call. If one throws, the providers after it are not queried and no view model is
    // created.
    return newInstance(orientationHolderProvider.get(), contentManagerProvider.get(), playerControllerProvider.get(), playbackReporterProvider.get(), weatherInteractorProvider.get(), waterInteractorProvider.get(), currencyInteractorProvider.get(), timezonesInteractorProvider.get(), trustedClockProvider.get(), tickerManagerProvider.get());
  }

  /**
   * Static equivalent of the constructor with no caching, so two calls give two independent
   * factories.
   */
  public static BroadcastsDetailViewModel_Factory create(
      Provider<OrientationHolder> orientationHolderProvider,
      Provider<ContentManager> contentManagerProvider,
      Provider<PlayerController> playerControllerProvider,
      Provider<PlaybackReporter> playbackReporterProvider,
      Provider<WeatherInteractor> weatherInteractorProvider,
      Provider<WaterInteractor> waterInteractorProvider,
      Provider<CurrencyInteractor> currencyInteractorProvider,
      Provider<TimezonesInteractor> timezonesInteractorProvider,
      Provider<TrustedClock> trustedClockProvider, Provider<TickerManager> tickerManagerProvider) {
    return new BroadcastsDetailViewModel_Factory(orientationHolderProvider, contentManagerProvider, playerControllerProvider, playbackReporterProvider, weatherInteractorProvider, waterInteractorProvider, currencyInteractorProvider, timezonesInteractorProvider, trustedClockProvider, tickerManagerProvider);
  }

  /**
   * Construction path for callers that already hold every dependency, with no providers involved.
   * The parameters are passed by position, so their order must match BroadcastsDetailViewModel's
   * constructor.
   */
  public static BroadcastsDetailViewModel newInstance(OrientationHolder orientationHolder,
      ContentManager contentManager, PlayerController playerController,
      PlaybackReporter playbackReporter, WeatherInteractor weatherInteractor,
      WaterInteractor waterInteractor, CurrencyInteractor currencyInteractor,
      TimezonesInteractor timezonesInteractor, TrustedClock trustedClock,
      TickerManager tickerManager) {
    return new BroadcastsDetailViewModel(orientationHolder, contentManager, playerController, playbackReporter, weatherInteractor, waterInteractor, currencyInteractor, timezonesInteractor, trustedClock, tickerManager);
  }
}
