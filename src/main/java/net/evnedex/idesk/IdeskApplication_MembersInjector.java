/*
 * Assigns seven collaborators into fields of an IdeskApplication: player controller, content
 * manager, command executor, playback reporter, trusted clock, event journal and OTA updater. The
 * constructor and create only store one Provider per dependency. injectMembers then calls each
 * provider's get() and hands the value to the matching static method, which writes the field
 * directly. The static methods can also set a single field on their own.
 */
package net.evnedex.idesk;

import dagger.MembersInjector;

import javax.inject.Provider;

import net.evnedex.idesk.player.CommandExecutor;
import net.evnedex.idesk.player.ContentManager;
import net.evnedex.idesk.player.OtaUpdater;
import net.evnedex.idesk.player.PlaybackReporter;
import net.evnedex.idesk.player.PlayerController;
import net.evnedex.idesk.player.TrustedClock;
import net.evnedex.idesk.player.journal.EventJournal;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class IdeskApplication_MembersInjector implements MembersInjector<IdeskApplication> {
  // Values are not fetched when the injector is built, so building it does not yet construct any
  // dependency.
  private final Provider<PlayerController> playerControllerProvider;

  private final Provider<ContentManager> contentManagerProvider;

  private final Provider<CommandExecutor> commandExecutorProvider;

  private final Provider<PlaybackReporter> playbackReporterProvider;

  private final Provider<TrustedClock> trustedClockProvider;

  private final Provider<EventJournal> journalProvider;

  private final Provider<OtaUpdater> otaUpdaterProvider;

  public IdeskApplication_MembersInjector(Provider<PlayerController> playerControllerProvider,
      Provider<ContentManager> contentManagerProvider,
      Provider<CommandExecutor> commandExecutorProvider,
      Provider<PlaybackReporter> playbackReporterProvider,
      Provider<TrustedClock> trustedClockProvider, Provider<EventJournal> journalProvider,
      Provider<OtaUpdater> otaUpdaterProvider) {
    this.playerControllerProvider = playerControllerProvider;
    this.contentManagerProvider = contentManagerProvider;
    this.commandExecutorProvider = commandExecutorProvider;
    this.playbackReporterProvider = playbackReporterProvider;
    this.trustedClockProvider = trustedClockProvider;
    this.journalProvider = journalProvider;
    this.otaUpdaterProvider = otaUpdaterProvider;
  }

  // Returns a new injector holding the same seven providers; nothing is resolved until
  // injectMembers runs.
  public static MembersInjector<IdeskApplication> create(
      Provider<PlayerController> playerControllerProvider,
      Provider<ContentManager> contentManagerProvider,
      Provider<CommandExecutor> commandExecutorProvider,
      Provider<PlaybackReporter> playbackReporterProvider,
      Provider<TrustedClock> trustedClockProvider, Provider<EventJournal> journalProvider,
      Provider<OtaUpdater> otaUpdaterProvider) {
    return new IdeskApplication_MembersInjector(playerControllerProvider, contentManagerProvider, commandExecutorProvider, playbackReporterProvider, trustedClockProvider, journalProvider, otaUpdaterProvider);
  }

  // Fields are set in declaration order, player controller first and OTA updater last. Each get()
  // may construct its dependency, so a provider that throws leaves the fields after it unset.
  @Override
  public void injectMembers(IdeskApplication instance) {
    injectPlayerController(instance, playerControllerProvider.get());
    injectContentManager(instance, contentManagerProvider.get());
    injectCommandExecutor(instance, commandExecutorProvider.get());
    injectPlaybackReporter(instance, playbackReporterProvider.get());
    injectTrustedClock(instance, trustedClockProvider.get());
    injectJournal(instance, journalProvider.get());
    injectOtaUpdater(instance, otaUpdaterProvider.get());
  }

  // The field is written directly, so playerController in IdeskApplication must be reachable from
  // this package and must not be private. A null argument is stored as is.
  public static void injectPlayerController(IdeskApplication instance,
      PlayerController playerController) {
    instance.playerController = playerController;
  }

  public static void injectContentManager(IdeskApplication instance,
      ContentManager contentManager) {
    instance.contentManager = contentManager;
  }

  public static void injectCommandExecutor(IdeskApplication instance,
      CommandExecutor commandExecutor) {
    instance.commandExecutor = commandExecutor;
  }

  public static void injectPlaybackReporter(IdeskApplication instance,
      PlaybackReporter playbackReporter) {
    instance.playbackReporter = playbackReporter;
  }

  public static void injectTrustedClock(IdeskApplication instance, TrustedClock trustedClock) {
    instance.trustedClock = trustedClock;
  }

  // BootReceiver_MembersInjector injects the same EventJournal type; whether both get one shared
  // instance depends on how EventJournal is scoped.
  public static void injectJournal(IdeskApplication instance, EventJournal journal) {
    instance.journal = journal;
  }

  public static void injectOtaUpdater(IdeskApplication instance, OtaUpdater otaUpdater) {
    instance.otaUpdater = otaUpdater;
  }
}
