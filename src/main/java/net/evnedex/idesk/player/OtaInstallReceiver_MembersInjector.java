/*
 * Fills the otaUpdater field of an OtaInstallReceiver that was created elsewhere, rather than
 * constructing the receiver.
 */
package net.evnedex.idesk.player;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class OtaInstallReceiver_MembersInjector implements MembersInjector<OtaInstallReceiver> {
  private final Provider<OtaUpdater> otaUpdaterProvider;

  public OtaInstallReceiver_MembersInjector(Provider<OtaUpdater> otaUpdaterProvider) {
    this.otaUpdaterProvider = otaUpdaterProvider;
  }

  public static MembersInjector<OtaInstallReceiver> create(
      Provider<OtaUpdater> otaUpdaterProvider) {
    return new OtaInstallReceiver_MembersInjector(otaUpdaterProvider);
  }

  /**
   * Resolves a fresh value from otaUpdaterProvider on every call and assigns it, replacing any
   * earlier value.
   */
  @Override
  public void injectMembers(OtaInstallReceiver instance) {
    injectOtaUpdater(instance, otaUpdaterProvider.get());
  }

  /**
   * Writes the field directly, so otaUpdater must stay visible within this package.
   */
  public static void injectOtaUpdater(OtaInstallReceiver instance, OtaUpdater otaUpdater) {
    instance.otaUpdater = otaUpdater;
  }
}
