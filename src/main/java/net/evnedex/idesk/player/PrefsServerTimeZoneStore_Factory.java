/*
 * Produces PrefsServerTimeZoneStore objects from a Context provider. The Context is resolved only
 * when get runs, and a new store is constructed on each call.
 */
package net.evnedex.idesk.player;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PrefsServerTimeZoneStore_Factory implements Factory<PrefsServerTimeZoneStore> {
  private final Provider<Context> contextProvider;

  public PrefsServerTimeZoneStore_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public PrefsServerTimeZoneStore get() {
    return newInstance(contextProvider.get());
  }

  public static PrefsServerTimeZoneStore_Factory create(Provider<Context> contextProvider) {
    return new PrefsServerTimeZoneStore_Factory(contextProvider);
  }

  /**
   * Builds the store from a Context the caller already holds, skipping the provider.
   */
  public static PrefsServerTimeZoneStore newInstance(Context context) {
    return new PrefsServerTimeZoneStore(context);
  }
}
