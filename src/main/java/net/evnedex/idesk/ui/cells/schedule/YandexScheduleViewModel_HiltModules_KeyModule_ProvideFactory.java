/*
 * Wraps KeyModule.provide() in a Factory<Boolean>, giving the graph the key-set marker for the
 * schedule view model through a single stateless instance shared by every caller.
 */
package net.evnedex.idesk.ui.cells.schedule;

import dagger.internal.Factory;

public final class YandexScheduleViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static YandexScheduleViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return YandexScheduleViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The JVM's class initialisation creates INSTANCE once, on the first create() call.
   */
  private static final class InstanceHolder {
    private static final YandexScheduleViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new YandexScheduleViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
