/*
 * Exposes KeyModule.provide() as a Dagger Factory of Boolean. Because the factory holds no state,
 * create() always returns the one instance kept in InstanceHolder.
 */
package net.evnedex.idesk.ui.service;

import dagger.internal.Factory;

public final class ServiceMenuViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ServiceMenuViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ServiceMenuViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder defers creating INSTANCE until create() first runs. JVM class initialization makes
   * that creation thread-safe.
   */
  private static final class InstanceHolder {
    private static final ServiceMenuViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ServiceMenuViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
