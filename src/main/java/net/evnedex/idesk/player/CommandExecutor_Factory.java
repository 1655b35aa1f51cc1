/*
 * Assembles CommandExecutor objects from seven providers: Android Context, Ktor HttpClient,
 * PlayerController, ContentManager, OtaUpdater, EventJournal and TrustedClock. The constructor and
 * create only record the providers, so building this factory triggers no work in the dependencies.
 * get resolves each provider in that same order and forwards the values to newInstance, whose
 * parameter order must match the CommandExecutor constructor.
 */
package net.evnedex.idesk.player;

import android.content.Context;

import dagger.internal.Factory;

import io.ktor.client.HttpClient;

import javax.inject.Provider;

import net.evnedex.idesk.player.journal.EventJournal;

public final class CommandExecutor_Factory implements Factory<CommandExecutor> {
  private final Provider<Context> contextProvider;

  private final Provider<HttpClient> httpClientProvider;

  private final Provider<PlayerController> playerControllerProvider;

  private final Provider<ContentManager> contentManagerProvider;

  private final Provider<OtaUpdater> otaUpdaterProvider;

  private final Provider<EventJournal> journalProvider;

  private final Provider<TrustedClock> trustedClockProvider;

  public CommandExecutor_Factory(Provider<Context> contextProvider,
      Provider<HttpClient> httpClientProvider,
      Provider<PlayerController> playerControllerProvider,
      Provider<ContentManager> contentManagerProvider, Provider<OtaUpdater> otaUpdaterProvider,
      Provider<EventJournal> journalProvider, Provider<TrustedClock> trustedClockProvider) {
    this.contextProvider = contextProvider;
    this.httpClientProvider = httpClientProvider;
    this.playerControllerProvider = playerControllerProvider;
    this.contentManagerProvider = contentManagerProvider;
    this.otaUpdaterProvider = otaUpdaterProvider;
    this.journalProvider = journalProvider;
    this.trustedClockProvider = trustedClockProvider;
  }

  /**
   * Java evaluates arguments left to right, so the context is obtained first and the trusted clock
   * last. A provider that throws stops the call before later providers are asked and before any
   * executor exists.
   */
  @Override
  public CommandExecutor get() {
    return newInstance(contextProvider.get(), httpClientProvider.get(), playerControllerProvider.get(), contentManagerProvider.get(), otaUpdaterProvider.get(), journalProvider.get(), trustedClockProvider.get());
  }

  /**
   * Same result as the constructor, exposed as a static factory method.
   */
  public static CommandExecutor_Factory create(Provider<Context> contextProvider,
      Provider<HttpClient> httpClientProvider,
      Provider<PlayerController> playerControllerProvider,
      Provider<ContentManager> contentManagerProvider, Provider<OtaUpdater> otaUpdaterProvider,
      Provider<EventJournal> journalProvider, Provider<TrustedClock> trustedClockProvider) {
    return new CommandExecutor_Factory(contextProvider, httpClientProvider, playerControllerProvider, contentManagerProvider, otaUpdaterProvider, journalProvider, trustedClockProvider);
  }

  /**
   * Takes resolved objects, so no provider lookup happens here.
   */
  public static CommandExecutor newInstance(Context context, HttpClient httpClient,
      PlayerController playerController, ContentManager contentManager, OtaUpdater otaUpdater,
      EventJournal journal, TrustedClock trustedClock) {
    return new CommandExecutor(context, httpClient, playerController, contentManager, otaUpdater, journal, trustedClock);
  }
}
