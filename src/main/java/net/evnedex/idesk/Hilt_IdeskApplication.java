package net.evnedex.idesk;

import android.app.Application;

import androidx.annotation.CallSuper;

import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.managers.ComponentSupplier;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Base class of IdeskApplication. Owns the SingletonC component, built on first use from this
 * application as its context, and injects IdeskApplication's fields in onCreate before the
 * subclass body runs.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public abstract class Hilt_IdeskApplication extends Application implements GeneratedComponentManagerHolder {
  private boolean injected = false;

  private final ApplicationComponentManager componentManager = new ApplicationComponentManager(new ComponentSupplier() {
    @Override
    public Object get() {
      return DaggerIdeskApplication_HiltComponents_SingletonC.builder()
          .applicationContextModule(new ApplicationContextModule(Hilt_IdeskApplication.this))
          .build();
    }
  });

  @Override
  public final ApplicationComponentManager componentManager() {
    return componentManager;
  }

  @Override
  public final Object generatedComponent() {
    return this.componentManager().generatedComponent();
  }

  @CallSuper
  @Override
  public void onCreate() {
    hiltInternalInject();
    super.onCreate();
  }

  // Injects once, even if onCreate is called again.
  protected void hiltInternalInject() {
    if (!injected) {
      injected = true;
      // Safe only because IdeskApplication is the one subclass.
      ((IdeskApplication_GeneratedInjector) generatedComponent()).injectIdeskApplication(UnsafeCasts.<IdeskApplication>unsafeCast(this));
    }
  }
}
