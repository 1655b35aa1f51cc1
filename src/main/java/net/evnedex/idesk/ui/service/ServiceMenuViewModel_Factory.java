/*
 * Builds ServiceMenuViewModel instances for Dagger from one Provider per constructor dependency.
 * The static create method wraps a set of providers into a factory. get() resolves every provider
 * and passes the values to newInstance, which calls the view model constructor. The providers are
 * asked again on each get() call, so whether dependencies are shared or fresh depends on how each
 * provider is scoped.
 */
package net.evnedex.idesk.ui.service;

import dagger.internal.Factory;

import javax.inject.Provider;

import net.evnedex.idesk.domain.interactor.BroadcastsInteractor;
import net.evnedex.idesk.domain.interactor.world_time.TimezonesInteractor;
import net.evnedex.idesk.domain.model.OrientationHolder;
import net.evnedex.idesk.player.ContentManager;
import net.evnedex.idesk.player.PlayerController;

public final class ServiceMenuViewModel_Factory implements Factory<ServiceMenuViewModel> {
  /**
   * Providers are kept unresolved, so no dependency is created until get() is called.
   */
  private final Provider<OrientationHolder> orientationHolderProvider;

  private final Provider<TimezonesInteractor> timezonesInteractorProvider;

  private final Provider<BroadcastsInteractor> broadcastsInteractorProvider;

  private final Provider<PlayerController> playerControllerProvider;

  private final Provider<ContentManager> contentManagerProvider;

  public ServiceMenuViewModel_Factory(Provider<OrientationHolder> orientationHolderProvider,
      Provider<TimezonesInteractor> timezonesInteractorProvider,
      Provider<BroadcastsInteractor> broadcastsInteractorProvider,
      Provider<PlayerController> playerControllerProvider,
      Provider<ContentManager> contentManagerProvider) {
    this.orientationHolderProvider = orientationHolderProvider;
    this.timezonesInteractorProvider = timezonesInteractorProvider;
    this.broadcastsInteractorProvider = broadcastsInteractorProvider;
    this.playerControllerProvider = playerControllerProvider;
    this.contentManagerProvider = contentManagerProvider;
  }

  @Override
  public ServiceMenuViewModel get() {
    // Each call builds a new view model. Providers are read left to right in newInstance's
    // parameter order, so any provider with side effects runs in that order.
    return newInstance(orientationHolderProvider.get(), timezonesInteractorProvider.get(), broadcastsInteractorProvider.get(), playerControllerProvider.get(), contentManagerProvider.get());
  }

  /**
   * Wraps the given providers only. Nothing is resolved here, so a provider that fails does so
   * later, in get().
   */
  public static ServiceMenuViewModel_Factory create(
      Provider<OrientationHolder> orientationHolderProvider,
      Provider<TimezonesInteractor> timezonesInteractorProvider,
      Provider<BroadcastsInteractor> broadcastsInteractorProvider,
      Provider<PlayerController> playerControllerProvider,
      Provider<ContentManager> contentManagerProvider) {
    return new ServiceMenuViewModel_Factory(orientationHolderProvider, timezonesInteractorProvider, broadcastsInteractorProvider, playerControllerProvider, contentManagerProvider);
  }

  /**
   * Takes dependencies that are already resolved and bypasses the providers entirely. get()
   * delegates here, so this is the one place that calls the constructor.
   */
  public static ServiceMenuViewModel newInstance(OrientationHolder orientationHolder,
      TimezonesInteractor timezonesInteractor, BroadcastsInteractor broadcastsInteractor,
      PlayerController playerController, ContentManager contentManager) {
    return new ServiceMenuViewModel(orientationHolder, timezonesInteractor, broadcastsInteractor, playerController, contentManager);
  }
}
