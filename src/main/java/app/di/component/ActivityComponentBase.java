/*
 * Abstract activity-level component that joins the injector interfaces for PairingActivity and
 * PlayerActivity with Hilt's entry points for default view-model factories, the view-model
 * creator, and the fragment and view component builders. It declares no members of its own, so
 * every method it must supply comes from these interfaces.
 */
package app.di.component;

import app.mellatia.native_player.ui.PairingActivity_GeneratedInjector;
import app.mellatia.native_player.ui.PlayerActivity_GeneratedInjector;

import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.internal.GeneratedComponent;

public abstract class ActivityComponentBase implements
    PairingActivity_GeneratedInjector,
    PlayerActivity_GeneratedInjector,
    ActivityComponent,
    DefaultViewModelFactories.ActivityEntryPoint,
    HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint,
    FragmentComponentManager.FragmentComponentBuilderEntryPoint,
    ViewComponentManager.ViewComponentBuilderEntryPoint,
    GeneratedComponent {
}
