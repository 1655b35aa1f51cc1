/*
 * Assembles PlayerController objects from seven providers covering the Android Context, Ktor
 * HttpClient, TrustedClock, TimezonesInteractor, OrientationHolder, OtaUpdater and EventJournal.
 * None is resolved at construction; get resolves them in that order and passes the values to
 * newInstance. ContentManager_Factory, PlaybackReporter_Factory and CommandExecutor_Factory each
 * take a PlayerController provider, and this factory in turn depends on a TimezonesInteractor
 * provider.
 */
package net.evnedex.idesk.player;

import android.content.Context;

import dagger.internal.Factory;

import io.ktor.client.HttpClient;

import javax.inject.Provider;

import net.evnedex.idesk.domain.interactor.world_time.TimezonesInteractor;
import net.evnedex.idesk.domain.model.OrientationHolder;
import net.evnedex.idesk.player.journal.EventJournal;

public final class PlayerController_Factory implements Factory<PlayerController> {
  private final Provider<Context> contextProvider;

  private final Provider<HttpClient> httpClientProvider;

  private final Provider<TrustedClock> trustedClockProvider;

  /**
   * If this provider is a TimezonesInteractor_Factory, resolving it also resolves a repository, a
   * clock and a screen time zone provider.
   */
  private final Provider<TimezonesInteractor> timezonesInteractorProvider;

  private final Provider<OrientationHolder> orientationHolderProvider;

  private final Provider<OtaUpdater> otaUpdaterProvider;

  private final Provider<EventJournal> journalProvider;

  public PlayerController_Factory(Provider<Context> contextProvider,
      Provider<HttpClient> httpClientProvider, Provider<TrustedClock> trustedClockProvider,
      Provider<TimezonesInteractor> timezonesInteractorProvider,
      Provider<OrientationHolder> orientationHolderProvider,
      Provider<OtaUpdater> otaUpdaterProvider, Provider<EventJournal> journalProvider) {
    this.contextProvider = contextProvider;
    this.httpClientProvider = httpClientProvider;
    this.trustedClockProvider = trustedClockProvider;
    this.timezonesInteractorProvider = timezonesInteractorProvider;
    this.orientationHolderProvider = orientationHolderProvider;
    this.otaUpdaterProvider = otaUpdaterProvider;
    this.journalProvider = journalProvider;
  }

  /**
   * A fresh controller is built per call, and all seven dependency lookups happen every time get
   * runs.
   */
  @Override
  public PlayerController get() {
    return newInstance(contextProvider.get(), httpClientProvider.get(), trustedClockProvider.get(), timezonesInteractorProvider.get(), orientationHolderProvider.get(), otaUpdaterProvider.get(), journalProvider.get());
  }

  public static PlayerController_Factory create(Provider<Context> contextProvider,
      Provider<HttpClient> httpClientProvider, Provider<TrustedClock> trustedClockProvider,
      Provider<TimezonesInteractor> timezonesInteractorProvider,
      Provider<OrientationHolder> orientationHolderProvider,
      Provider<OtaUpdater> otaUpdaterProvider, Provider<EventJournal> journalProvider) {
    return new PlayerController_Factory(contextProvider, httpClientProvider, trustedClockProvider, timezonesInteractorProvider, orientationHolderProvider, otaUpdaterProvider, journalProvider);
  }

  /**
   * Argument order here must match the PlayerController constructor, and get relies on it.
   */
  public static PlayerController newInstance(Context context, HttpClient httpClient,
      TrustedClock trustedClock, TimezonesInteractor timezonesInteractor,
      OrientationHolder orientationHolder, OtaUpdater otaUpdater, EventJournal journal) {
    return new PlayerController(context, httpClient, trustedClock, timezonesInteractor, orientationHolder, otaUpdater, journal);
  }
}
