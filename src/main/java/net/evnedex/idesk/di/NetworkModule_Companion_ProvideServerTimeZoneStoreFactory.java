/*
 * Binds the ServerTimeZoneStore type to a PrefsServerTimeZoneStore. get() takes the concrete store
 * from its provider and passes it through NetworkModule.Companion.provideServerTimeZoneStore, then
 * returns the result as the interface type. Code that injects ServerTimeZoneStore therefore gets
 * whatever that module method returns for the given store.
 */
package net.evnedex.idesk.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import net.evnedex.idesk.player.PrefsServerTimeZoneStore;
import net.evnedex.idesk.player.ServerTimeZoneStore;

public final class NetworkModule_Companion_ProvideServerTimeZoneStoreFactory implements Factory<ServerTimeZoneStore> {
  private final Provider<PrefsServerTimeZoneStore> storeProvider;

  public NetworkModule_Companion_ProvideServerTimeZoneStoreFactory(
      Provider<PrefsServerTimeZoneStore> storeProvider) {
    this.storeProvider = storeProvider;
  }

  @Override
  public ServerTimeZoneStore get() {
    return provideServerTimeZoneStore(storeProvider.get());
  }

  public static NetworkModule_Companion_ProvideServerTimeZoneStoreFactory create(
      Provider<PrefsServerTimeZoneStore> storeProvider) {
    return new NetworkModule_Companion_ProvideServerTimeZoneStoreFactory(storeProvider);
  }

  public static ServerTimeZoneStore provideServerTimeZoneStore(PrefsServerTimeZoneStore store) {
    // A null from the module method is rejected with a NullPointerException.
    return Preconditions.checkNotNullFromProvides(NetworkModule.Companion.provideServerTimeZoneStore(store));
  }
}
