package app.di.component;

import android.app.Application;

import app.mellatia.native_player.PlayerApp;

import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;
import dagger.internal.Preconditions;

import h.s0_2;

// Hilt application base class; injects PlayerApp when it is created.
public abstract class PlayerAppBase extends Application implements GeneratedComponentManagerHolder {

    /**
     * Makes injection run at most once, even if hiltInternalInject is called again.
     */
    private boolean injected = false;

    private final ApplicationComponentManager componentManager =
            new ApplicationComponentManager(new s0_2(28, this));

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
            SingletonEntryPoint entryPoint = (SingletonEntryPoint) generatedComponent();
            PlayerApp hiltApplication = UnsafeCasts.unsafeCast(this);
            ((SingletonComponentImpl) entryPoint).getClass();
            // workerFactory is assigned on that single injection and checked non-null.
            hiltApplication.workerFactory = Preconditions.checkNotNullFromProvides(new a1.b_2());
        }
    }

    /**
     * Injection must come before super.onCreate so workerFactory is already set for any code that
     * runs during creation.
     */
    @Override
    public void onCreate() {
        hiltInternalInject();
        super.onCreate();
    }
}
