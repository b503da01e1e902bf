/*
 * Application base that creates the singleton component on demand and, once per instance, sets
 * PlayerApp's workerFactory from an empty worker map before Application.onCreate runs.
 */
package app.di.component;

import android.app.Application;

import app.mellatia.native_player.PlayerApp;

import androidx.hilt.work.WorkerFactoryModule_ProvideFactoryFactory;

import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;
import dagger.internal.Preconditions;

import java.util.Collections;

// Hilt application base class; injects PlayerApp when it is created.
public abstract class PlayerAppBase extends Application implements GeneratedComponentManagerHolder {

    /**
     * Guards hiltInternalInject so a second call, such as from a subclass, does nothing.
     */
    private boolean injected = false;

    /**
     * The supplier passes this application to ApplicationContextModule, so the component's Context
     * is the application itself; the manager runs it when the component is first asked for.
     */
    private final ApplicationComponentManager componentManager =
            new ApplicationComponentManager(() -> new SingletonComponentImpl(new ApplicationContextModule(this)));

    @Override
    public final ApplicationComponentManager componentManager() {
        return componentManager;
    }

    @Override
    public final Object generatedComponent() {
        return componentManager().generatedComponent();
    }

    public void hiltInternalInject() {
        if (!injected) {
            injected = true;
            // Fails with ClassCastException if the component is not a SingletonEntryPoint.
            SingletonEntryPoint entryPoint = (SingletonEntryPoint) generatedComponent();
            PlayerApp hiltApplication = UnsafeCasts.unsafeCast(this);
            ((SingletonComponentImpl) entryPoint).getClass();
            // workerFactory is assigned on that single injection and checked non-null. The app has
            // no Hilt workers, so its map of worker factories is empty.
            hiltApplication.workerFactory = Preconditions.checkNotNullFromProvides(WorkerFactoryModule_ProvideFactoryFactory.provideFactory(Collections.emptyMap()));
        }
    }

    @Override
    public void onCreate() {
        // Injecting before super.onCreate() means subclass code after its own super.onCreate()
        // call already sees workerFactory set.
        hiltInternalInject();
        super.onCreate();
    }
}
