/*
 * Declares the method that SingletonC implements to inject IdeskApplication.
 */
package net.evnedex.idesk;

public interface IdeskApplication_GeneratedInjector {
  void injectIdeskApplication(IdeskApplication ideskApplication);
}
