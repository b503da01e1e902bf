/*
 * Serves views hosted inside fragments. It stores its three parent components and sends view model
 * factory requests to the activity component, so these views see the same empty key set as the
 * activity.
 */
package app.di.component;

import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;


public final class
ViewWithFragmentComponentImpl extends ViewWithFragmentComponentBase {

    public final SingletonComponentImpl singletonComponent;
    public final ActivityRetainedComponentImpl activityRetainedComponent;
    public final ActivityComponentImpl activityComponent;
    public final ViewWithFragmentComponentImpl self = this;

    public ViewWithFragmentComponentImpl(
        SingletonComponentImpl singletonComponent,
        ActivityRetainedComponentImpl activityRetainedComponent,
        ActivityComponentImpl activityComponent
    ) {
        this.singletonComponent = singletonComponent;
        this.activityRetainedComponent = activityRetainedComponent;
        this.activityComponent = activityComponent;
    }

    @Override
    public DefaultViewModelFactories.InternalFactoryFactory
    getHiltInternalFactoryFactory() {
        // Delegating means a new factory is built by the activity component on each call; nothing
        // is held here.
        return activityComponent.getHiltInternalFactoryFactory();
    }

    @Override
    public ViewWithFragmentComponentBuilder
    viewWithFragmentComponentBuilder() {
        // Returns the same builder class that the activity's viewComponentBuilder returns, so
        // ViewComponentBuilderImpl must implement this interface as well as ViewComponentBuilder.
        return new ViewComponentBuilderImpl();
    }
}
