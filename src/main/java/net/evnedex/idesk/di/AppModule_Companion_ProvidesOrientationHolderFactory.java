/*
 * Supplies an OrientationHolder to Dagger by passing a Context from the held provider to
 * AppModule.Companion.providesOrientationHolder. The Context is resolved on each get() call, and
 * the static method can also be called without a factory instance.
 */
package net.evnedex.idesk.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import net.evnedex.idesk.domain.model.OrientationHolder;

public final class AppModule_Companion_ProvidesOrientationHolderFactory implements Factory<OrientationHolder> {
  private final Provider<Context> contextProvider;

  public AppModule_Companion_ProvidesOrientationHolderFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public OrientationHolder get() {
    return providesOrientationHolder(contextProvider.get());
  }

  public static AppModule_Companion_ProvidesOrientationHolderFactory create(
      Provider<Context> contextProvider) {
    return new AppModule_Companion_ProvidesOrientationHolderFactory(contextProvider);
  }

  public static OrientationHolder providesOrientationHolder(Context context) {
    // checkNotNullFromProvides throws a NullPointerException if the module method returns null, so
    // no null enters the graph.
    return Preconditions.checkNotNullFromProvides(AppModule.Companion.providesOrientationHolder(context));
  }
}
