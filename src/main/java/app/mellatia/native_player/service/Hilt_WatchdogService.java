/*
 * componentManager builds one ServiceComponentManager lazily under a lock, and generatedComponent
 * exposes its component. inject casts that component to the entry point and injects this service
 * only once.
 */
package app.mellatia.native_player.service;

import android.app.Service;

import app.runtime.WatchdogServiceEntryPoint;

import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * The Hilt base of the @AndroidEntryPoint WatchdogService: injects its fields in onCreate through
 * the service component.
 */
public abstract class Hilt_WatchdogService extends Service implements GeneratedComponentManagerHolder {
  /**
   * Marked volatile so the unlocked null check in componentManager sees a fully set value.
   */
  private volatile ServiceComponentManager componentManager;

  private final Object componentManagerLock = new Object();

  private boolean injected = false;

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  public ServiceComponentManager createComponentManager() {
    return new ServiceComponentManager(this);
  }

  @Override
  public final ServiceComponentManager componentManager() {
    // Double-checked locking takes the lock only while no manager exists, and the second check
    // keeps two threads from each creating one.
    if (componentManager == null) {
      synchronized (componentManagerLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  public void inject() {
    // The flag makes repeat calls to inject do nothing.
    if (!injected) {
      injected = true;
      ((WatchdogServiceEntryPoint) generatedComponent()).injectWatchdogService(UnsafeCasts.<WatchdogService>unsafeCast(this));
    }
  }

  @Override
  public void onCreate() {
    // Runs before super.onCreate so injected fields are set before any onCreate code that follows.
    inject();
    super.onCreate();
  }
}
