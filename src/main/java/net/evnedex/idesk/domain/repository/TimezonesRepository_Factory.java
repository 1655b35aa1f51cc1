/*
 * Produces TimezonesRepository objects from a Context provider. The Context is resolved only
 * inside get, and a new repository is built each time.
 */
package net.evnedex.idesk.domain.repository;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TimezonesRepository_Factory implements Factory<TimezonesRepository> {
  private final Provider<Context> contextProvider;

  public TimezonesRepository_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public TimezonesRepository get() {
    return newInstance(contextProvider.get());
  }

  public static TimezonesRepository_Factory create(Provider<Context> contextProvider) {
    return new TimezonesRepository_Factory(contextProvider);
  }

  /**
   * Direct construction path for callers that already have a Context, bypassing any provider.
   */
  public static TimezonesRepository newInstance(Context context) {
    return new TimezonesRepository(context);
  }
}
