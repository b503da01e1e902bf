/*
 * Hilt base for PlayerActivity. Both constructors register a context-available listener that
 * injects fields through PlayerActivity_GeneratedInjector, using a component manager created
 * lazily under a lock. After super.onCreate it fetches the SavedStateHandleHolder and fills its
 * extras if it is invalid, then clears it again in onDestroy. ViewModels default to Hilt's
 * activity factory, which wraps the superclass factory.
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

public abstract class Hilt_PlayerActivity extends AppCompatActivity implements GeneratedComponentManagerHolder {

    /**
     * Written once under componentManagerLock and read outside it, which is why it is volatile.
     */
    private volatile ActivityComponentManager componentManager;
    private final Object componentManagerLock = new Object();
    private boolean injected = false;
    private SavedStateHandleHolder savedStateHandleHolder;

    public Hilt_PlayerActivity() {
        _initHiltInternal();
    }

    @Override
    public final ActivityComponentManager componentManager() {

        if (componentManager == null) {

            Object componentManagerLock = this.componentManagerLock;

            synchronized (componentManagerLock) {

                // Rechecked inside the lock: a thread that waited here must reuse the manager
                // another thread has just stored.
                if (componentManager == null) {
                    componentManager = createComponentManager();
                }
            }
        }

        return componentManager;
    }

    public Hilt_PlayerActivity(int layoutId) {
        super(layoutId);

        // The layout constructor must register the same listener, or activities built through it
        // would never be injected.
        _initHiltInternal();
    }

    private void _initHiltInternal() {

        addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override
            public void onContextAvailable(Context context) {
                Hilt_PlayerActivity.this.inject();
            }
        });
    }

    private void initSavedStateHandleHolder() {

        if (getApplication() instanceof GeneratedComponentManager) {

            savedStateHandleHolder =
                componentManager().getSavedStateHandleHolder();

            if (savedStateHandleHolder.isInvalid()) {
                savedStateHandleHolder.setExtras(getDefaultViewModelCreationExtras());
            }
        }
    }

    /**
     * Public and non-final, so a subclass may override it; componentManager calls it at most once
     * per instance.
     */
    public ActivityComponentManager createComponentManager() {
        return new ActivityComponentManager(this);
    }

    @Override
    public final Object generatedComponent() {
        return componentManager().generatedComponent();
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Wraps the superclass factory so that Hilt-annotated ViewModels are built by Hilt and all
        // others by the default factory.
        return DefaultViewModelFactories.getActivityFactory(
            this,
            super.getDefaultViewModelProviderFactory()
        );
    }

    public void inject() {

        // The flag makes repeated calls no-ops; it is set before the cast and the injection run.
        if (!injected) {

            injected = true;

            ((PlayerActivity_GeneratedInjector) generatedComponent())
                .injectPlayerActivity(
                    (PlayerActivity) UnsafeCasts.unsafeCast(this)
                );
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        initSavedStateHandleHolder();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        // Null when the application is not a GeneratedComponentManager, because
        // initSavedStateHandleHolder then never assigns it.
        if (savedStateHandleHolder != null) {
            savedStateHandleHolder.clear();
        }
    }
}
