/*
 * Builds EventJournal instances for the dependency graph by taking a Context and an HttpClient
 * from their providers and passing both to the EventJournal constructor. get() does the provider
 * lookup, while newInstance() takes values that are already resolved.
 */
package net.evnedex.idesk.player.journal;

import android.content.Context;

import dagger.internal.Factory;

import io.ktor.client.HttpClient;

import javax.inject.Provider;

public final class EventJournal_Factory implements Factory<EventJournal> {
  private final Provider<Context> contextProvider;

  private final Provider<HttpClient> httpClientProvider;

  public EventJournal_Factory(Provider<Context> contextProvider,
      Provider<HttpClient> httpClientProvider) {
    this.contextProvider = contextProvider;
    this.httpClientProvider = httpClientProvider;
  }

  @Override
  public EventJournal get() {
    // Both providers are queried on every call, so each get() constructs a separate EventJournal.
    return newInstance(contextProvider.get(), httpClientProvider.get());
  }

  public static EventJournal_Factory create(Provider<Context> contextProvider,
      Provider<HttpClient> httpClientProvider) {
    return new EventJournal_Factory(contextProvider, httpClientProvider);
  }

  public static EventJournal newInstance(Context context, HttpClient httpClient) {
    return new EventJournal(context, httpClient);
  }
}
