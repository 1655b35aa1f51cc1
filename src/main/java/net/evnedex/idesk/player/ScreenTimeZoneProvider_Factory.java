/*
 * Creates ScreenTimeZoneProvider objects around a ServerTimeZoneStore.
 */
package net.evnedex.idesk.player;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ScreenTimeZoneProvider_Factory implements Factory<ScreenTimeZoneProvider> {
  /**
   * Typed as ServerTimeZoneStore rather than PrefsServerTimeZoneStore, so the store object is
   * whatever this provider returns.
   */
  private final Provider<ServerTimeZoneStore> storeProvider;

  public ScreenTimeZoneProvider_Factory(Provider<ServerTimeZoneStore> storeProvider) {
    this.storeProvider = storeProvider;
  }

  /**
   * Resolves the store afresh on each call and wraps it in a new provider object.
   */
  @Override
  public ScreenTimeZoneProvider get() {
    return newInstance(storeProvider.get());
  }

  public static ScreenTimeZoneProvider_Factory create(Provider<ServerTimeZoneStore> storeProvider) {
    return new ScreenTimeZoneProvider_Factory(storeProvider);
  }

  public static ScreenTimeZoneProvider newInstance(ServerTimeZoneStore store) {
    return new ScreenTimeZoneProvider(store);
  }
}
