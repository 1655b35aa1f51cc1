package net.evnedex.idesk.di;

import android.app.Application;
import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Supplies the unqualified Context from the Application; the binding is @Singleton, so the
 * component wraps this factory and calls get() once.
 */
public final class CacheModule_ProvideContextFactory implements Factory<Context> {
  private final Provider<Application> applicationProvider;

  public CacheModule_ProvideContextFactory(Provider<Application> applicationProvider) {
    this.applicationProvider = applicationProvider;
  }

  @Override
  public Context get() {
    return provideContext(applicationProvider.get());
  }

  public static CacheModule_ProvideContextFactory create(
      Provider<Application> applicationProvider) {
    return new CacheModule_ProvideContextFactory(applicationProvider);
  }

  public static Context provideContext(Application application) {
    return Preconditions.checkNotNullFromProvides(CacheModule.INSTANCE.provideContext(application));
  }
}
