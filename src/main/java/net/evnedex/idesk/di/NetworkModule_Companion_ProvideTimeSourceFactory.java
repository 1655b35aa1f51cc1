/*
 * Supplies a TimeSource from NetworkModule.Companion.provideTimeSource, which takes no arguments.
 * The factory therefore holds no providers, and create() returns one shared instance.
 */
package net.evnedex.idesk.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import net.evnedex.idesk.player.TimeSource;

public final class NetworkModule_Companion_ProvideTimeSourceFactory implements Factory<TimeSource> {
  @Override
  public TimeSource get() {
    return provideTimeSource();
  }

  public static NetworkModule_Companion_ProvideTimeSourceFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static TimeSource provideTimeSource() {
    return Preconditions.checkNotNullFromProvides(NetworkModule.Companion.provideTimeSource());
  }

  /**
   * The JVM initializes this nested class the first time create() is used, so the shared factory
   * is built lazily and without explicit locking.
   */
  private static final class InstanceHolder {
    private static final NetworkModule_Companion_ProvideTimeSourceFactory INSTANCE = new NetworkModule_Companion_ProvideTimeSourceFactory();
  }
}
