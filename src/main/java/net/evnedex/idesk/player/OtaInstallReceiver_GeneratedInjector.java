/*
 * Declares one method that injects dependencies into an existing OtaInstallReceiver.
 */
package net.evnedex.idesk.player;

public interface OtaInstallReceiver_GeneratedInjector {
  void injectOtaInstallReceiver(OtaInstallReceiver otaInstallReceiver);
}
