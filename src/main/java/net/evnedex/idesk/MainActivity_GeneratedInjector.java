/*
 * Declares the method that ActivityC implements to inject MainActivity.
 */
package net.evnedex.idesk;

public interface MainActivity_GeneratedInjector {
  void injectMainActivity(MainActivity mainActivity);
}
