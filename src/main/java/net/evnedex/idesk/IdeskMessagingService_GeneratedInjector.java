/*
 * Declares the method that ServiceC implements to inject IdeskMessagingService.
 */
package net.evnedex.idesk;

public interface IdeskMessagingService_GeneratedInjector {
  void injectIdeskMessagingService(IdeskMessagingService ideskMessagingService);
}
