/*
 * Registers ServiceMenuViewModel in Hilt's view-model maps under the same LazyClassKey. KeyModule
 * adds a true entry to the key set, marking the class as available. BindsModule maps that key to
 * the ViewModel binding.
 */
package net.evnedex.idesk.ui.service;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ServiceMenuViewModel_HiltModules {
  private ServiceMenuViewModel_HiltModules() {
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(ServiceMenuViewModel.class)
    @dagger.hilt.android.internal.lifecycle.HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Has no body: Dagger supplies ServiceMenuViewModel from its own binding and stores it in the
     * map as a ViewModel.
     */
    @Binds
    @IntoMap
    @LazyClassKey(ServiceMenuViewModel.class)
    @dagger.hilt.android.internal.lifecycle.HiltViewModelMap
    public abstract ViewModel binds(ServiceMenuViewModel vm);
  }
}
