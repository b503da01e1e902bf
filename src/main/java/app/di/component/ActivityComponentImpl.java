/*
 * Injects the pairing and player activities from the singleton component's providers, and hands
 * out builders for the view model, fragment and view child components. Each instance keeps the
 * singleton and activity-retained components it was built from and passes them, with itself, to
 * fragment components, so those children resolve from the same singleton graph. Every inject
 * method calls its providers again on each call and assigns the results, so injecting an activity
 * twice overwrites its members with whatever the providers return then. Because the view model key
 * set is empty, the view model factory built here has no keys to match.
 */
package app.di.component;

import app.mellatia.native_player.data.local.PlayerDatabase;
import app.mellatia.native_player.ui.PairingActivity;
import app.mellatia.native_player.ui.PairingActivity_MembersInjector;
import app.mellatia.native_player.ui.PlayerActivity;
import app.mellatia.native_player.ui.PlayerActivity_MembersInjector;

import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;
import dagger.internal.Preconditions;

import java.util.Set;

import app.di.fragment.FragmentComponentBuilderImpl;
import java.util.Collections;

import kotlin.jvm.internal.Intrinsics;

public final class ActivityComponentImpl extends ActivityComponentBase {

    public final SingletonComponentImpl singletonComponent;
    public final ActivityRetainedComponentImpl activityRetainedComponent;
    /**
     * Reference to this instance, handed to child builders such as the fragment builder; it is set
     * during field initialization, before the constructor body runs.
     */
    public final ActivityComponentImpl self = this;

    /**
     * Both arguments are stored as given with no null check, and both are dereferenced later
     * during injection and when child builders are made.
     */
    public ActivityComponentImpl(
        SingletonComponentImpl singletonComponent,
        ActivityRetainedComponentImpl activityRetainedComponent
    ) {
        this.singletonComponent = singletonComponent;
        this.activityRetainedComponent = activityRetainedComponent;
    }

    @Override
    public DefaultViewModelFactories.InternalFactoryFactory
    getHiltInternalFactoryFactory() {
        // Builds a new factory on each call, pairing the empty key set from getViewModelKeys with
        // a new view model component builder; nothing is cached between calls.
        return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(getViewModelKeys(), new ViewModelComponentBuilderImpl());
    }

    @Override
    public Set<String> getViewModelKeys() {
        // The app has no Hilt view models.
        return Collections.emptySet();
    }

    @Override
    public ViewModelComponentBuilder
    getViewModelComponentBuilder() {
        // A new builder per call, so two callers never share builder state.
        return new ViewModelComponentBuilderImpl();
    }

    /**
     * Fragments and views get child components built from the same three components.
     */
    @Override
    public FragmentComponentBuilder
    fragmentComponentBuilder() {
        // Passing self lets the fragment component reach this activity component, not only the
        // singleton and retained ones.
        return new FragmentComponentBuilderImpl(singletonComponent, activityRetainedComponent, self);
    }

    @Override
    public ViewComponentBuilder
    viewComponentBuilder() {
        // Unlike the fragment builder, this builder gets no component references from here.
        return new ViewComponentBuilderImpl();
    }

    @Override
    public void injectPairingActivity(PairingActivity pairingActivity) {
        SingletonComponentImpl singletonComponent = this.singletonComponent;
        // Members are set in this fixed order; if a provider throws, the members after it stay
        // unset.
        PairingActivity_MembersInjector.injectApi(pairingActivity, singletonComponent.supabaseApiProvider.get());
        PairingActivity_MembersInjector.injectManifestSync(pairingActivity, singletonComponent.manifestSyncProvider.get());
        PairingActivity_MembersInjector.injectDeviceIdentity(pairingActivity, singletonComponent.deviceIdentityProvider.get());
        PairingActivity_MembersInjector.injectPairingManager(pairingActivity, singletonComponent.pairingManagerProvider.get());
    }

    @Override
    public void injectPlayerActivity(PlayerActivity playerActivity) {
        SingletonComponentImpl singletonComponent = this.singletonComponent;
        // Members are filled one by one in a fixed order, so a provider that throws part way
        // leaves every later member unset while earlier ones keep their values.
        PlayerActivity_MembersInjector.injectSyncOrchestrator(playerActivity, singletonComponent.syncOrchestratorProvider.get());
        PlayerActivity_MembersInjector.injectHeartbeat(playerActivity, singletonComponent.heartbeatProvider.get());
        PlayerActivity_MembersInjector.injectAssetCache(playerActivity, singletonComponent.assetCacheProvider.get());
        PlayerActivity_MembersInjector.injectCacheManager(playerActivity, singletonComponent.cacheManagerProvider.get());
        PlayerActivity_MembersInjector.injectTelemetry(playerActivity, singletonComponent.telemetryProvider.get());
        PlayerActivity_MembersInjector.injectLogManager(playerActivity, singletonComponent.logManagerProvider.get());
        PlayerActivity_MembersInjector.injectCrashReporter(playerActivity, singletonComponent.crashReporterProvider.get());
        PlayerActivity_MembersInjector.injectCommandExecutor(playerActivity, singletonComponent.commandExecutorProvider.get());
        PlayerActivity_MembersInjector.injectKioskManager(playerActivity, singletonComponent.kioskManagerProvider.get());
        PlayerActivity_MembersInjector.injectDeviceHardening(playerActivity, singletonComponent.deviceHardeningProvider.get());
        PlayerActivity_MembersInjector.injectPowerRecovery(playerActivity, singletonComponent.powerRecoveryProvider.get());
        PlayerActivity_MembersInjector.injectLocalScheduler(playerActivity, singletonComponent.localSchedulerProvider.get());
        PlayerActivity_MembersInjector.injectScheduleEngine(playerActivity, singletonComponent.scheduleEngineProvider.get());
        PlayerActivity_MembersInjector.injectScreenshotService(playerActivity, singletonComponent.screenshotServiceProvider.get());
        PlayerActivity_MembersInjector.injectDeviceIdentity(playerActivity, singletonComponent.deviceIdentityProvider.get());
        PlayerActivity_MembersInjector.injectEnrollmentManager(playerActivity, singletonComponent.enrollmentManagerProvider.get());
        PlayerActivity_MembersInjector.injectDiagnosticsEngine(playerActivity, singletonComponent.diagnosticsEngineProvider.get());
        PlayerActivity_MembersInjector.injectIncidentTracker(playerActivity, singletonComponent.incidentTrackerProvider.get());
        PlayerActivity_MembersInjector.injectPolicyEngine(playerActivity, singletonComponent.policyEngineProvider.get());
        PlayerActivity_MembersInjector.injectAuditTrail(playerActivity, singletonComponent.auditTrailProvider.get());
        PlayerActivity_MembersInjector.injectOtaManager(playerActivity, singletonComponent.otaManagerProvider.get());
        // The deviceMonitor member takes the health collector provider, and the next line fills
        // telemetryCollector from the heartbeat builder provider; member and provider names
        // differ, so search by provider name when tracing a dependency.
        PlayerActivity_MembersInjector.injectDeviceMonitor(playerActivity, singletonComponent.deviceHealthCollectorProvider.get());
        PlayerActivity_MembersInjector.injectTelemetryCollector(playerActivity, singletonComponent.heartbeatBuilderProvider.get());
        PlayerActivity_MembersInjector.injectManifestSync(playerActivity, singletonComponent.manifestSyncProvider.get());
        // The playback state DAO has no provider of its own here; it is read from the database on
        // every injection, so the database provider is resolved first.
        PlayerDatabase database = singletonComponent.playerDatabaseProvider.get();
        // Throws if the database provider returned null, naming the parameter "db" in the message,
        // before any DAO call is made.
        Intrinsics.checkNotNullParameter(database, "db");
        // Throws if playbackStateDao returns null, so a missing DAO fails during injection instead
        // of later inside the activity.
        PlayerActivity_MembersInjector.injectPlaybackStateDao(playerActivity,
                Preconditions.checkNotNullFromProvides(database.playbackStateDao()));
        // The screen config DAO goes through a static helper on SingletonComponentImpl that takes
        // the component as its argument, not through the inline database path above.
        PlayerActivity_MembersInjector.injectScreenConfigDao(playerActivity, SingletonComponentImpl.screenConfigDao(singletonComponent));
        PlayerActivity_MembersInjector.injectPairingManager(playerActivity, singletonComponent.pairingManagerProvider.get());
        PlayerActivity_MembersInjector.injectSupabaseApi(playerActivity, singletonComponent.supabaseApiProvider.get());
        PlayerActivity_MembersInjector.injectOkHttpClient(playerActivity, singletonComponent.okHttpClientProvider.get());
        PlayerActivity_MembersInjector.injectHdmiCecController(playerActivity, singletonComponent.hdmiCecControllerProvider.get());
        PlayerActivity_MembersInjector.injectWallManager(playerActivity, singletonComponent.wallManagerProvider.get());
        PlayerActivity_MembersInjector.injectSplitScreenManager(playerActivity, singletonComponent.splitScreenManagerProvider.get());
        // These five sentinels and the recovery executor come from the same singleton providers
        // the watchdog component reads.
        PlayerActivity_MembersInjector.injectAppSentinel(playerActivity, singletonComponent.appSentinelProvider.get());
        PlayerActivity_MembersInjector.injectPlaybackSentinel(playerActivity, singletonComponent.playbackSentinelProvider.get());
        PlayerActivity_MembersInjector.injectRenderSentinel(playerActivity, singletonComponent.renderSentinelProvider.get());
        PlayerActivity_MembersInjector.injectSyncSentinel(playerActivity, singletonComponent.syncSentinelProvider.get());
        PlayerActivity_MembersInjector.injectNetworkSentinel(playerActivity, singletonComponent.networkSentinelProvider.get());
        PlayerActivity_MembersInjector.injectRecoveryExecutor(playerActivity, singletonComponent.recoveryExecutorProvider.get());
    }
}
