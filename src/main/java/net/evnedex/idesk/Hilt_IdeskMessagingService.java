/*
 * Hilt base for the messaging service. The component manager is created lazily, and
 * generatedComponent reaches the component through it. onCreate calls inject before
 * super.onCreate, so the subclass's injected fields are set before the Firebase base class starts
 * any work.
 */
package net.evnedex.idesk;

import androidx.annotation.CallSuper;

import com.google.firebase.messaging.FirebaseMessagingService;

import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Base class of IdeskMessagingService. The service gets a ServiceC (a child of SingletonC) and its
 * fields are injected in onCreate, before any token or message callback.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public abstract class Hilt_IdeskMessagingService extends FirebaseMessagingService implements GeneratedComponentManagerHolder {
  private volatile ServiceComponentManager componentManager;

  private final Object componentManagerLock = new Object();

  private boolean injected = false;

  Hilt_IdeskMessagingService() {
    super();
  }

  @CallSuper
  @Override
  public void onCreate() {
    inject();
    super.onCreate();
  }

  @Override
  public final Object generatedComponent() {
    return this.componentManager().generatedComponent();
  }

  protected ServiceComponentManager createComponentManager() {
    return new ServiceComponentManager(this);
  }

  @Override
  public final ServiceComponentManager componentManager() {
    // Volatile read plus a re-check inside the lock lets only one thread create the manager; later
    // calls return the field without locking.
    if (componentManager == null) {
      synchronized (componentManagerLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  protected void inject() {
    if (!injected) {
      // The flag is set before the injector call, so a repeated call does nothing even if the
      // first injection threw.
      injected = true;
      ((IdeskMessagingService_GeneratedInjector) this.generatedComponent()).injectIdeskMessagingService(UnsafeCasts.<IdeskMessagingService>unsafeCast(this));
    }
  }
}
