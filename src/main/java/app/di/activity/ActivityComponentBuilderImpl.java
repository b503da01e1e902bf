/*
 * Builds the component for one activity. The caller passes the activity through activity(), then
 * build() checks that it was set and creates an ActivityComponentImpl that shares the singleton
 * and retained components given to the constructor.
 */
package app.di.activity;

import android.app.Activity;

import app.di.component.ActivityComponentImpl;
import app.di.component.ActivityRetainedComponentImpl;
import app.di.component.SingletonComponentImpl;

import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.internal.Preconditions;

/** Builds an activity's component under its retained and singleton components. */
public final class ActivityComponentBuilderImpl implements ActivityComponentBuilder {
    private final SingletonComponentImpl singletonComponent;
    private final ActivityRetainedComponentImpl activityRetainedComponent;
    /**
     * Null until activity() is called, and activity() rejects null, so build() passes only after a
     * real activity was given.
     */
    private Activity activity;

    public ActivityComponentBuilderImpl(SingletonComponentImpl singletonComponent,
            ActivityRetainedComponentImpl activityRetainedComponent) {
        this.singletonComponent = singletonComponent;
        this.activityRetainedComponent = activityRetainedComponent;
    }

    @Override
    public ActivityComponentBuilderImpl activity(Activity activity) {
        this.activity = Preconditions.checkNotNull(activity);
        return this;
    }

    @Override
    public ActivityComponentImpl build() {
        Preconditions.checkBuilderRequirement(activity, Activity.class);
        // Only the two parent components are handed on; the activity itself is checked but not
        // passed to the new component.
        return new ActivityComponentImpl(singletonComponent, activityRetainedComponent);
    }
}
