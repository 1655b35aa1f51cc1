/*
 * Fills four fields of a MainActivity from providers kept since construction: command executor,
 * player controller, playback reporter and OTA updater. injectMembers fetches each value in turn
 * and passes it to a static method for that field, which assigns it directly. The static methods
 * also let a caller set one field without the others.
 */
package net.evnedex.idesk;

import dagger.MembersInjector;

import javax.inject.Provider;

import net.evnedex.idesk.player.CommandExecutor;
import net.evnedex.idesk.player.OtaUpdater;
import net.evnedex.idesk.player.PlaybackReporter;
import net.evnedex.idesk.player.PlayerController;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  // The activity gets part of what IdeskApplication gets; no content manager, trusted clock or
  // journal is injected here.
  private final Provider<CommandExecutor> commandExecutorProvider;

  private final Provider<PlayerController> playerControllerProvider;

  private final Provider<PlaybackReporter> playbackReporterProvider;

  private final Provider<OtaUpdater> otaUpdaterProvider;

  public MainActivity_MembersInjector(Provider<CommandExecutor> commandExecutorProvider,
      Provider<PlayerController> playerControllerProvider,
      Provider<PlaybackReporter> playbackReporterProvider,
      Provider<OtaUpdater> otaUpdaterProvider) {
    this.commandExecutorProvider = commandExecutorProvider;
    this.playerControllerProvider = playerControllerProvider;
    this.playbackReporterProvider = playbackReporterProvider;
    this.otaUpdaterProvider = otaUpdaterProvider;
  }

  public static MembersInjector<MainActivity> create(
      Provider<CommandExecutor> commandExecutorProvider,
      Provider<PlayerController> playerControllerProvider,
      Provider<PlaybackReporter> playbackReporterProvider,
      Provider<OtaUpdater> otaUpdaterProvider) {
    return new MainActivity_MembersInjector(commandExecutorProvider, playerControllerProvider, playbackReporterProvider, otaUpdaterProvider);
  }

  // Values are fetched in this order: command executor, player controller, playback reporter, OTA
  // updater. If a provider throws, the fields after it keep their earlier values.
  @Override
  public void injectMembers(MainActivity instance) {
    injectCommandExecutor(instance, commandExecutorProvider.get());
    injectPlayerController(instance, playerControllerProvider.get());
    injectPlaybackReporter(instance, playbackReporterProvider.get());
    injectOtaUpdater(instance, otaUpdaterProvider.get());
  }

  // Each of these setters assigns directly, so the target field must not be private, and no null
  // check is made.
  public static void injectCommandExecutor(MainActivity instance,
      CommandExecutor commandExecutor) {
    instance.commandExecutor = commandExecutor;
  }

  public static void injectPlayerController(MainActivity instance,
      PlayerController playerController) {
    instance.playerController = playerController;
  }

  public static void injectPlaybackReporter(MainActivity instance,
      PlaybackReporter playbackReporter) {
    instance.playbackReporter = playbackReporter;
  }

  public static void injectOtaUpdater(MainActivity instance, OtaUpdater otaUpdater) {
    instance.otaUpdater = otaUpdater;
  }
}
