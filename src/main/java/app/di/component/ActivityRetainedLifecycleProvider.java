/*
 * Asks Hilt's factory for a new activity-retained lifecycle on each get;
 * ActivityRetainedComponentImpl wraps it in DoubleCheck so only one is kept.
 */
package app.di.component;

import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory;
import dagger.internal.Provider;

public final class ActivityRetainedLifecycleProvider implements Provider {

    public Object get() {
        return ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory.provideActivityRetainedLifecycle();
    }
}
