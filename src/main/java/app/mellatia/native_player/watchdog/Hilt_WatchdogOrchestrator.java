/*
 * Service base for WatchdogOrchestrator that lazily creates one ServiceComponentManager. In
 * onCreate it uses that manager's component to inject the service's fields once, before the
 * superclass runs.
 */
package app.mellatia.native_player.watchdog;

import android.app.Service;

import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_WatchdogOrchestrator extends Service implements GeneratedComponentManagerHolder {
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
    // Double-checked locking: once the manager is set, the volatile read skips the lock, and the
    // second check stops two threads from each creating a manager.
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
    if (!injected) {
      injected = true;
      ((WatchdogOrchestrator_GeneratedInjector) generatedComponent()).injectWatchdogOrchestrator(UnsafeCasts.<WatchdogOrchestrator>unsafeCast(this));
    }
  }

  @Override
  public void onCreate() {
    // Injecting before super.onCreate() lets a subclass that calls super first find its fields
    // already filled.
    inject();
    super.onCreate();
  }
}
