/*
 * Holds the activity-retained scope: one lifecycle object, created on first request and reused
 * after that, plus builders for activity components tied to this scope and the singleton
 * component.
 */
package app.di.component;

import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.internal.DoubleCheck;
import dagger.internal.Provider;

import app.di.activity.ActivityComponentBuilderImpl;

public final class ActivityRetainedComponentImpl extends ActivityRetainedComponentBase {

    public final SingletonComponentImpl singletonComponent;
    public final ActivityRetainedComponentImpl self = this;
    public final Provider lifecycleProvider;

    public ActivityRetainedComponentImpl(SingletonComponentImpl singletonComponent) {
        this.singletonComponent = singletonComponent;
        // DoubleCheck memoizes the first result, so every get returns the same lifecycle for as
        // long as this component lives.
        this.lifecycleProvider = DoubleCheck.provider(new ActivityRetainedLifecycleProvider());
    }

    @Override
    public ActivityRetainedLifecycle getActivityRetainedLifecycle() {
        return (ActivityRetainedLifecycle)lifecycleProvider.get();
    }

    @Override
    public ActivityComponentBuilder
    activityComponentBuilder() {
        // Each call gives a new builder that carries self, so activity components link back to
        // this retained component.
        return new ActivityComponentBuilderImpl(singletonComponent, self);
    }
}
