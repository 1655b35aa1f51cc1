/*
 * Supplies a MediaCacheManager to Dagger through CacheModule's INSTANCE, giving it a Context and a
 * TrustedClock. Each get() call asks both providers for a value, Context first, then hands them to
 * the static provideMediaCacheManager. Code that already holds both objects can call that method
 * directly.
 */
package net.evnedex.idesk.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import net.evnedex.idesk.data.mediaCache.MediaCacheManager;
import net.evnedex.idesk.player.TrustedClock;

public final class CacheModule_ProvideMediaCacheManagerFactory implements Factory<MediaCacheManager> {
  private final Provider<Context> contextProvider;

  private final Provider<TrustedClock> trustedClockProvider;

  public CacheModule_ProvideMediaCacheManagerFactory(Provider<Context> contextProvider,
      Provider<TrustedClock> trustedClockProvider) {
    this.contextProvider = contextProvider;
    this.trustedClockProvider = trustedClockProvider;
  }

  @Override
  public MediaCacheManager get() {
    return provideMediaCacheManager(contextProvider.get(), trustedClockProvider.get());
  }

  public static CacheModule_ProvideMediaCacheManagerFactory create(
      Provider<Context> contextProvider, Provider<TrustedClock> trustedClockProvider) {
    return new CacheModule_ProvideMediaCacheManagerFactory(contextProvider, trustedClockProvider);
  }

  public static MediaCacheManager provideMediaCacheManager(Context context,
      TrustedClock trustedClock) {
    // A null result from the module fails here with a NullPointerException, rather than later in
    // code that uses the injected object.
    return Preconditions.checkNotNullFromProvides(CacheModule.INSTANCE.provideMediaCacheManager(context, trustedClock));
  }
}
