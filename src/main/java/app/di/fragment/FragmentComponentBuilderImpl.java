/*
 * Builds the component for one fragment. fragment() records the fragment, and build() checks that
 * it was set before creating a ViewWithFragmentComponentImpl over the singleton, retained and
 * activity components from the constructor, so the fragment shares its activity's instances.
 */
package app.di.fragment;

import androidx.fragment.app.Fragment;

import app.di.component.ActivityComponentImpl;
import app.di.component.ActivityRetainedComponentImpl;
import app.di.component.SingletonComponentImpl;
import app.di.component.ViewWithFragmentComponentImpl;

import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.internal.Preconditions;

/** Builds a fragment's component under its activity's components. */
public final class FragmentComponentBuilderImpl implements FragmentComponentBuilder {
    private final SingletonComponentImpl singletonComponent;
    private final ActivityRetainedComponentImpl activityRetainedComponent;
    private final ActivityComponentImpl activityComponent;
    /**
     * Null until fragment() is called, and fragment() rejects null, so build() passes only once a
     * real fragment was given.
     */
    private Fragment fragment;

    public FragmentComponentBuilderImpl(SingletonComponentImpl singletonComponent,
            ActivityRetainedComponentImpl activityRetainedComponent, ActivityComponentImpl activityComponent) {
        this.singletonComponent = singletonComponent;
        this.activityRetainedComponent = activityRetainedComponent;
        this.activityComponent = activityComponent;
    }

    @Override
    public FragmentComponentBuilderImpl fragment(Fragment fragment) {
        this.fragment = Preconditions.checkNotNull(fragment);
        return this;
    }

    @Override
    public ViewWithFragmentComponentImpl build() {
        // Throws IllegalStateException if fragment() was skipped. The fragment itself is not
        // handed to the new component.
        Preconditions.checkBuilderRequirement(fragment, Fragment.class);
        return new ViewWithFragmentComponentImpl(singletonComponent, activityRetainedComponent, activityComponent);
    }
}
