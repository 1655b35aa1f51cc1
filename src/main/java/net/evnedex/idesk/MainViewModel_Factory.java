/*
 * Creates MainViewModel instances from an OrientationHolder. get() takes a holder from the stored
 * provider on each call and passes it to newInstance, which calls the constructor. Every get()
 * therefore returns a new view model.
 */
package net.evnedex.idesk;

import dagger.internal.Factory;

import javax.inject.Provider;

import net.evnedex.idesk.domain.model.OrientationHolder;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class MainViewModel_Factory implements Factory<MainViewModel> {
  private final Provider<OrientationHolder> orientationHolderProvider;

  public MainViewModel_Factory(Provider<OrientationHolder> orientationHolderProvider) {
    this.orientationHolderProvider = orientationHolderProvider;
  }

  @Override
  public MainViewModel get() {
    return newInstance(orientationHolderProvider.get());
  }

  public static MainViewModel_Factory create(
      Provider<OrientationHolder> orientationHolderProvider) {
    return new MainViewModel_Factory(orientationHolderProvider);
  }

  // Lets a caller that already has a holder build the view model without a provider.
  public static MainViewModel newInstance(OrientationHolder orientationHolder) {
    return new MainViewModel(orientationHolder);
  }
}
