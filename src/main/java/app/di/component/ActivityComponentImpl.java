package app.di.component;

import app.mellatia.native_player.data.local.PlayerDatabase;
import app.mellatia.native_player.ui.PairingActivity;
import app.mellatia.native_player.ui.PairingActivity_MembersInjector;
import app.mellatia.native_player.ui.PlayerActivity;
import app.mellatia.native_player.ui.PlayerActivity_MembersInjector;
import app.mellatia.native_player.watchdog.AppSentinel;
import app.mellatia.native_player.watchdog.NetworkSentinel;
import app.mellatia.native_player.watchdog.PlaybackSentinel;
import app.mellatia.native_player.watchdog.RecoveryExecutor;
import app.mellatia.native_player.watchdog.RenderSentinel;
import app.mellatia.native_player.watchdog.SyncSentinel;

import app.runtime.AssetCache;
import app.runtime.AuditTrail;
import app.runtime.CommandExecutor;
import app.runtime.CrashReporter;
import app.runtime.DeviceHardening;
import app.runtime.DeviceIdentity;
import app.runtime.DiagnosticsReporter;
import app.runtime.DeviceUnenroller;
import app.runtime.HdmiCecController;
import app.runtime.Heartbeat;
import app.runtime.IncidentTracker;
import app.runtime.KioskManager;
import app.runtime.LocalScheduler;
import app.runtime.LogManager;
import app.runtime.ManifestSyncManager;
import app.runtime.OtaRepository;
import app.runtime.ScreenConfigRepository;
import app.runtime.PolicyEngine;
import app.runtime.PowerRecovery;
import app.runtime.ScheduleEngine;
import app.runtime.ScreenshotUploader;
import app.runtime.Telemetry;
import app.runtime.HeartbeatBuilder;
import app.runtime.DeviceHealthCollector;
import app.cache.CacheManager;
import app.supabase.SupabaseApi;
import app.playback.PlaybackResources;
import app.playback.SupabaseSyncHolder;
import app.sync.SyncOrchestrator;
import app.di.module.DatabaseModule;

import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;
import dagger.internal.Preconditions;

import java.util.Set;

import okhttp3.OkHttpClient;

import app.di.fragment.FragmentComponentBuilderImpl;
import java.util.Collections;

import kotlin.jvm.internal.Intrinsics;

/**
 * Injects activities using dependencies taken from the singleton component. It also hands itself
 * and its parents to child component builders.
 */
public final class ActivityComponentImpl extends ActivityComponentImpl2 {

    public final SingletonComponentImpl singletonComponent;
    public final ActivityRetainedComponentImpl activityRetainedComponent;
    /**
     * Passed to child builders so they hold this exact activity component as their parent.
     */
    public final ActivityComponentImpl self = this;

    public ActivityComponentImpl(
        SingletonComponentImpl singletonComponent,
        ActivityRetainedComponentImpl activityRetainedComponent
    ) {
        this.singletonComponent = singletonComponent;
        this.activityRetainedComponent = activityRetainedComponent;
    }

    /**
     * A new view model component builder is created on every call. The key set passed here is the
     * same one that getViewModelKeys returns.
     */
    @Override
    public DefaultViewModelFactories.InternalFactoryFactory
    getHiltInternalFactoryFactory() {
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
        return new ViewModelComponentBuilderImpl();
    }

    /**
     * Fragments and views get child components built from the same three components.
     */
    @Override
    public FragmentComponentBuilder
    fragmentComponentBuilder() {
        return new FragmentComponentBuilderImpl(singletonComponent, activityRetainedComponent, self);
    }

    @Override
    public ViewComponentBuilder
    viewComponentBuilder() {
        return new ViewComponentBuilderImpl();
    }

    /**
     * Each provider result is cast to its field type. A provider that yields another type fails
     * here with ClassCastException.
     */
    @Override
    public void injectPairingActivity(PairingActivity pairingActivity) {
        SingletonComponentImpl singletonComponent = this.singletonComponent;
        PairingActivity_MembersInjector.injectApi(pairingActivity, (SupabaseApi) singletonComponent.supabaseApiProvider.get());
        PairingActivity_MembersInjector.injectManifestSync(pairingActivity, (ManifestSyncManager) singletonComponent.manifestSyncProvider.get());
        PairingActivity_MembersInjector.injectDeviceIdentity(pairingActivity, (DeviceIdentity) singletonComponent.deviceIdentityProvider.get());
        PairingActivity_MembersInjector.injectPairingManager(pairingActivity, (ScreenConfigRepository) singletonComponent.pairingManagerProvider.get());
    }

    /**
     * Members are set in this order. If any get() or DAO lookup throws, the fields set before it
     * stay set and the rest stay unset.
     */
    @Override
    public void injectPlayerActivity(PlayerActivity playerActivity) {
        SingletonComponentImpl singletonComponent = this.singletonComponent;
        PlayerActivity_MembersInjector.injectSyncOrchestrator(playerActivity, (SyncOrchestrator) singletonComponent.syncOrchestratorProvider.get());
        PlayerActivity_MembersInjector.injectHeartbeat(playerActivity, (Heartbeat) singletonComponent.heartbeatProvider.get());
        PlayerActivity_MembersInjector.injectAssetCache(playerActivity, (AssetCache) singletonComponent.assetCacheProvider.get());
        PlayerActivity_MembersInjector.injectCacheManager(playerActivity, (CacheManager) singletonComponent.cacheManagerProvider.get());
        PlayerActivity_MembersInjector.injectTelemetry(playerActivity, (Telemetry) singletonComponent.telemetryProvider.get());
        PlayerActivity_MembersInjector.injectLogManager(playerActivity, (LogManager) singletonComponent.logManagerProvider.get());
        PlayerActivity_MembersInjector.injectCrashReporter(playerActivity, (CrashReporter) singletonComponent.crashReporterProvider.get());
        PlayerActivity_MembersInjector.injectCommandExecutor(playerActivity, (CommandExecutor) singletonComponent.commandExecutorProvider.get());
        PlayerActivity_MembersInjector.injectKioskManager(playerActivity, (KioskManager) singletonComponent.kioskManagerProvider.get());
        PlayerActivity_MembersInjector.injectDeviceHardening(playerActivity, (DeviceHardening) singletonComponent.deviceHardeningProvider.get());
        PlayerActivity_MembersInjector.injectPowerRecovery(playerActivity, (PowerRecovery) singletonComponent.powerRecoveryProvider.get());
        PlayerActivity_MembersInjector.injectLocalScheduler(playerActivity, (LocalScheduler) singletonComponent.localSchedulerProvider.get());
        PlayerActivity_MembersInjector.injectScheduleEngine(playerActivity, (ScheduleEngine) singletonComponent.scheduleEngineProvider.get());
        PlayerActivity_MembersInjector.injectScreenshotService(playerActivity, (ScreenshotUploader) singletonComponent.screenshotServiceProvider.get());
        PlayerActivity_MembersInjector.injectDeviceIdentity(playerActivity, (DeviceIdentity) singletonComponent.deviceIdentityProvider.get());
        PlayerActivity_MembersInjector.injectEnrollmentManager(playerActivity, (DeviceUnenroller) singletonComponent.enrollmentManagerProvider.get());
        PlayerActivity_MembersInjector.injectDiagnosticsEngine(playerActivity, (DiagnosticsReporter) singletonComponent.diagnosticsEngineProvider.get());
        PlayerActivity_MembersInjector.injectIncidentTracker(playerActivity, (IncidentTracker) singletonComponent.incidentTrackerProvider.get());
        PlayerActivity_MembersInjector.injectPolicyEngine(playerActivity, (PolicyEngine) singletonComponent.policyEngineProvider.get());
        PlayerActivity_MembersInjector.injectAuditTrail(playerActivity, (AuditTrail) singletonComponent.auditTrailProvider.get());
        PlayerActivity_MembersInjector.injectOtaManager(playerActivity, (OtaRepository) singletonComponent.otaManagerProvider.get());
        PlayerActivity_MembersInjector.injectDeviceMonitor(playerActivity, (DeviceHealthCollector) singletonComponent.deviceHealthCollectorProvider.get());
        PlayerActivity_MembersInjector.injectTelemetryCollector(playerActivity, (HeartbeatBuilder) singletonComponent.heartbeatBuilderProvider.get());
        PlayerActivity_MembersInjector.injectManifestSync(playerActivity, (ManifestSyncManager) singletonComponent.manifestSyncProvider.get());
        // The playback state DAO is read straight from the database on each injection rather than
        // through a provider of its own.
        PlayerDatabase database = (PlayerDatabase) singletonComponent.playerDatabaseProvider.get();
        DatabaseModule moduleInstance = DatabaseModule.INSTANCE;
        Intrinsics.checkNotNullParameter(database, "db");
        // checkNotNullFromProvides throws NullPointerException when the DAO is null, so a null
        // never reaches the activity.
        PlayerActivity_MembersInjector.injectPlaybackStateDao(playerActivity,
                Preconditions.checkNotNullFromProvides(database.playbackStateDao()));
        // Unlike the playback DAO, the screen config DAO comes from a static helper on the
        // singleton component.
        PlayerActivity_MembersInjector.injectScreenConfigDao(playerActivity, SingletonComponentImpl.screenConfigDao(singletonComponent));
        PlayerActivity_MembersInjector.injectPairingManager(playerActivity, (ScreenConfigRepository) singletonComponent.pairingManagerProvider.get());
        PlayerActivity_MembersInjector.injectSupabaseApi(playerActivity, (SupabaseApi) singletonComponent.supabaseApiProvider.get());
        PlayerActivity_MembersInjector.injectOkHttpClient(playerActivity, (OkHttpClient) singletonComponent.okHttpClientProvider.get());
        PlayerActivity_MembersInjector.injectHdmiCecController(playerActivity, (HdmiCecController) singletonComponent.hdmiCecControllerProvider.get());
        PlayerActivity_MembersInjector.injectWallManager(playerActivity, (SupabaseSyncHolder) singletonComponent.wallManagerProvider.get());
        PlayerActivity_MembersInjector.injectSplitScreenManager(playerActivity, (PlaybackResources) singletonComponent.splitScreenManagerProvider.get());
        PlayerActivity_MembersInjector.injectAppSentinel(playerActivity, (AppSentinel) singletonComponent.appSentinelProvider.get());
        PlayerActivity_MembersInjector.injectPlaybackSentinel(playerActivity, (PlaybackSentinel) singletonComponent.playbackSentinelProvider.get());
        PlayerActivity_MembersInjector.injectRenderSentinel(playerActivity, (RenderSentinel) singletonComponent.renderSentinelProvider.get());
        PlayerActivity_MembersInjector.injectSyncSentinel(playerActivity, (SyncSentinel) singletonComponent.syncSentinelProvider.get());
        PlayerActivity_MembersInjector.injectNetworkSentinel(playerActivity, (NetworkSentinel) singletonComponent.networkSentinelProvider.get());
        PlayerActivity_MembersInjector.injectRecoveryExecutor(playerActivity, (RecoveryExecutor) singletonComponent.recoveryExecutorProvider.get());
    }
}
