/*
 * Base activity that wires PairingActivity into Hilt. A lazily built, lock-guarded component
 * manager supplies the generated component, which is cast to PairingActivity_GeneratedInjector to
 * inject fields once a context is attached. onCreate then binds a SavedStateHandleHolder from the
 * component manager, and onDestroy clears it. The default ViewModel factory is routed through
 * Hilt's activity factory.
 */
package app.mellatia.native_player.ui;

import android.content.Context;
import android.os.Bundle;

import androidx.lifecycle.ViewModelProvider;

import androidx.activity.contextaware.OnContextAvailableListener;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

import androidx.appcompat.app.AppCompatActivity;

public abstract class Hilt_PairingActivity extends AppCompatActivity implements GeneratedComponentManagerHolder {

    /**
     * Volatile so that the double-checked read in componentManager sees a fully built manager
     * without taking the lock.
     */
    private volatile ActivityComponentManager componentManager;
    private final Object componentManagerLock = new Object();
    /**
     * Guards inject so that fields are injected at most once per instance, even if the listener or
     * another caller invokes it again.
     */
    private boolean injected = false;
    private SavedStateHandleHolder savedStateHandleHolder;

    public Hilt_PairingActivity() {
        _initHiltInternal();
    }

    @Override
    public final ActivityComponentManager componentManager() {

        // The first check skips locking once the manager exists; the second check inside the lock
        // stops two threads from each building one.
        if (componentManager == null) {
            Object componentManagerLock;

            componentManagerLock = this.componentManagerLock;
            synchronized (componentManagerLock) {

                if (componentManager == null) {
                    componentManager = createComponentManager();
                }
            }
        }

        return componentManager;
    }

    public Hilt_PairingActivity(int layoutId) {
        super(layoutId);

        _initHiltInternal();
    }

    // ---------------- INTERNAL ----------------

    private void _initHiltInternal() {

        // Injection is deferred to the context-available callback rather than run in the
        // constructor, where the activity has no context yet.
        addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override
            public void onContextAvailable(Context context) {
                Hilt_PairingActivity.this.inject();
            }
        });
    }

    private void initSavedStateHandleHolder() {

        // If the application is not a Hilt component holder, the holder stays null and onDestroy
        // skips clearing it.
        if (getApplication() instanceof GeneratedComponentManager) {

            savedStateHandleHolder =
                componentManager().getSavedStateHandleHolder();

            // When the holder reports itself invalid, it is given this activity's default creation
            // extras.
            if (savedStateHandleHolder.isInvalid()) {
                savedStateHandleHolder.setExtras(getDefaultViewModelCreationExtras());
            }
        }
    }

    // ---------------- CORE ----------------

    public ActivityComponentManager createComponentManager() {
        return new ActivityComponentManager(this);
    }

    @Override
    public final Object generatedComponent() {
        return componentManager().generatedComponent();
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return DefaultViewModelFactories.getActivityFactory(
            this,
            super.getDefaultViewModelProviderFactory()
        );
    }

    public void inject() {

        if (!injected) {
            // The flag is set before injection runs, so an injection that throws is not retried by
            // later calls.
            injected = true;

            ((PairingActivity_GeneratedInjector) generatedComponent())
                .injectPairingActivity(
                (PairingActivity) UnsafeCasts.unsafeCast(this)
            );
        }
    }

    // ---------------- LIFECYCLE ----------------

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        initSavedStateHandleHolder();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        if (savedStateHandleHolder != null) {
            savedStateHandleHolder.clear();
        }
    }
}
