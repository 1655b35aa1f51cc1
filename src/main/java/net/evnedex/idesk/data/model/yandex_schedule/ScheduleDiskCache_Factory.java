/*
 * Builds a ScheduleDiskCache from an Android Context for Dagger's object graph. On every call,
 * get() takes a Context from the held provider and passes it to newInstance, which calls the
 * constructor directly.
 */
package net.evnedex.idesk.data.model.yandex_schedule;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ScheduleDiskCache_Factory implements Factory<ScheduleDiskCache> {
  private final Provider<Context> contextProvider;

  public ScheduleDiskCache_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public ScheduleDiskCache get() {
    return newInstance(contextProvider.get());
  }

  public static ScheduleDiskCache_Factory create(Provider<Context> contextProvider) {
    return new ScheduleDiskCache_Factory(contextProvider);
  }

  public static ScheduleDiskCache newInstance(Context context) {
    return new ScheduleDiskCache(context);
  }
}
