/*
 * Exposes KeyModule.provide() as a Factory<Boolean>, so the graph gets the key-set marker for
 * BroadcastsDetailViewModel through one shared, stateless factory.
 */
package net.evnedex.idesk.ui.broadcasts.detail;

import dagger.internal.Factory;

public final class BroadcastsDetailViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static BroadcastsDetailViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return BroadcastsDetailViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Holder class: the JVM creates INSTANCE once, the first time create() touches it.
   */
  private static final class InstanceHolder {
    private static final BroadcastsDetailViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new BroadcastsDetailViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
