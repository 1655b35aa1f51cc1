/*
 * Creates OrientationHolder objects from an Android Context provider. The Context is fetched only
 * when get runs, and each get call constructs a fresh holder through newInstance.
 */
package net.evnedex.idesk.domain.model;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class OrientationHolder_Factory implements Factory<OrientationHolder> {
  private final Provider<Context> contextProvider;

  public OrientationHolder_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public OrientationHolder get() {
    return newInstance(contextProvider.get());
  }

  /**
   * Static entry point with the same result as the constructor.
   */
  public static OrientationHolder_Factory create(Provider<Context> contextProvider) {
    return new OrientationHolder_Factory(contextProvider);
  }

  public static OrientationHolder newInstance(Context context) {
    return new OrientationHolder(context);
  }
}
