/*
 * Declares the method that SingletonC implements to inject a BootReceiver.
 */
package net.evnedex.idesk;

public interface BootReceiver_GeneratedInjector {
  void injectBootReceiver(BootReceiver bootReceiver);
}
