/*
 * Holds every application-wide binding and builds the child components beneath it. Each Provider
 * field wraps a numbered ModuleProvider case in DoubleCheck, so constructing the component builds
 * nothing. The first get() on a field builds that object, and every later get() returns the same
 * one. The DAO accessors reach into the one PlayerDatabase instance. The retained and service
 * builders pass this component down, so activities, view models and the watchdog service all share
 * these instances.
 */
package app.di.component;

import android.app.Service;

import app.cache.CacheManager;
import app.cache.MediaCacheManager;
import app.mellatia.native_player.data.local.AssetDao;
import app.mellatia.native_player.data.local.CacheMetadataDao;
import app.mellatia.native_player.data.local.ManifestDao;
import app.mellatia.native_player.data.local.PlayerDatabase;
import app.mellatia.native_player.data.local.ScreenConfigDao;
import app.mellatia.native_player.watchdog.AppSentinel;
import app.mellatia.native_player.watchdog.DeviceHealthSentinel;
import app.mellatia.native_player.watchdog.HealthScorer;
import app.mellatia.native_player.watchdog.NetworkSentinel;
import app.mellatia.native_player.watchdog.PlaybackSentinel;
import app.mellatia.native_player.watchdog.RecoveryExecutor;
import app.mellatia.native_player.watchdog.RenderSentinel;
import app.mellatia.native_player.watchdog.SyncSentinel;
import app.playback.SplitScreenManager;
import app.playback.WallManager;
import app.runtime.AssetCache;
import app.runtime.AuditTrail;
import app.runtime.CommandExecutor;
import app.runtime.CrashReporter;
import app.runtime.DeviceHardening;
import app.runtime.DeviceHealthCollector;
import app.runtime.DeviceIdentity;
import app.runtime.DeviceUnenroller;
import app.runtime.DiagnosticsReporter;
import app.runtime.HdmiCecController;
import app.runtime.Heartbeat;
import app.runtime.HeartbeatBuilder;
import app.runtime.IncidentTracker;
import app.runtime.KioskManager;
import app.runtime.LocalScheduler;
import app.runtime.LogManager;
import app.runtime.ManifestSyncManager;
import app.runtime.OtaRepository;
import app.runtime.PolicyEngine;
import app.runtime.PowerRecovery;
import app.runtime.ScheduleEngine;
import app.runtime.ScreenConfigRepository;
import app.runtime.ScreenshotUploader;
import app.runtime.Telemetry;
import app.supabase.SupabaseApi;
import app.sync.AssetStore;
import app.sync.ConfigRollbackManager;
import app.sync.ConfigVersionManager;
import app.sync.DeviceConfigFetcher;
import app.sync.ManifestActivator;
import app.sync.MediaDownloader;
import app.sync.PlaylistManifestFetcher;
import app.sync.PolicyFetcher;
import app.sync.SyncJournal;
import app.sync.SyncOrchestrator;
import app.sync.SyncQueue;
import app.sync.SyncStateStore;
import app.sync.TransactionStarter;

import com.google.gson.Gson;

import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import okhttp3.OkHttpClient;

/**
 * The application's singleton component. Each binding is built once, on its first get(), by its
 * ModuleProvider case and kept: every component and service below shares these instances.
 */
public final class SingletonComponentImpl implements SingletonEntryPoint, SingletonComponent, GeneratedComponent,
        HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
        ServiceComponentManager.ServiceComponentBuilderEntryPoint {

    /**
     * Public so code holding the component can reach the application context module. It is
     * assigned in the constructor body, which runs after every provider field below is
     * initialised. That order is harmless because no provider builds anything until its first
     * get().
     */
    public final ApplicationContextModule application;

    /**
     * Each id from 0 to 54 is used once and picks the ModuleProvider case that builds the binding.
     * Reusing or renumbering an id would hand a field an object built for another binding, and the
     * unchecked cast in provider() would let that through until the caller's own cast fails.
     */
    public final Provider<SupabaseApi> supabaseApiProvider = provider(0);
    /**
     * Three fields share the OkHttpClient type (ids 1, 14 and 44). Each has its own DoubleCheck
     * and its own cached value, so the field, not the type, decides which client a caller gets.
     */
    public final Provider<OkHttpClient> okHttpClientProvider = provider(1);
    public final Provider<Gson> gsonProvider = provider(2);
    public final Provider<ManifestSyncManager> manifestSyncProvider = provider(3);
    /**
     * The database is built on its first get(). The four static DAO accessors below all go through
     * this one provider, so they share one database instance.
     */
    public final Provider<PlayerDatabase> playerDatabaseProvider = provider(4);
    public final Provider<DeviceIdentity> deviceIdentityProvider = provider(5);
    /**
     * Field names do not always follow their types, as here and with ids 37, 38, 40 and 43. What a
     * get() returns is the declared type of the field.
     */
    public final Provider<ScreenConfigRepository> pairingManagerProvider = provider(6);
    public final Provider<SyncOrchestrator> syncOrchestratorProvider = provider(7);
    public final Provider<DeviceConfigFetcher> deviceConfigFetcherProvider = provider(8);
    public final Provider<SyncStateStore> stateStoreProvider = provider(9);
    public final Provider<PolicyFetcher> policyFetcherProvider = provider(10);
    public final Provider<PlaylistManifestFetcher> playlistManifestFetcherProvider = provider(11);
    public final Provider<MediaDownloader> mediaDownloaderProvider = provider(12);
    public final Provider<AssetStore> assetStoreProvider = provider(13);
    public final Provider<OkHttpClient> mediaHttpClientProvider = provider(14);
    public final Provider<ManifestActivator> manifestActivatorProvider = provider(15);
    public final Provider<ConfigVersionManager> configVersionManagerProvider = provider(16);
    public final Provider<ConfigRollbackManager> configRollbackManagerProvider = provider(17);
    public final Provider<Telemetry> telemetryProvider = provider(18);
    public final Provider<TransactionStarter> transactionStarterProvider = provider(19);
    public final Provider<SyncJournal> syncJournalProvider = provider(20);
    public final Provider<SyncQueue> syncQueueProvider = provider(21);
    public final Provider<Heartbeat> heartbeatProvider = provider(22);
    public final Provider<HeartbeatBuilder> heartbeatBuilderProvider = provider(23);
    public final Provider<DeviceHealthCollector> deviceHealthCollectorProvider = provider(24);
    public final Provider<NetworkSentinel> networkSentinelProvider = provider(25);
    public final Provider<AssetCache> assetCacheProvider = provider(26);
    public final Provider<CacheManager> cacheManagerProvider = provider(27);
    public final Provider<MediaCacheManager> mediaCacheManagerProvider = provider(28);
    public final Provider<LogManager> logManagerProvider = provider(29);
    public final Provider<CrashReporter> crashReporterProvider = provider(30);
    public final Provider<CommandExecutor> commandExecutorProvider = provider(31);
    public final Provider<KioskManager> kioskManagerProvider = provider(32);
    public final Provider<DeviceHardening> deviceHardeningProvider = provider(33);
    public final Provider<PowerRecovery> powerRecoveryProvider = provider(34);
    public final Provider<LocalScheduler> localSchedulerProvider = provider(35);
    public final Provider<ScheduleEngine> scheduleEngineProvider = provider(36);
    public final Provider<ScreenshotUploader> screenshotServiceProvider = provider(37);
    public final Provider<DeviceUnenroller> enrollmentManagerProvider = provider(38);
    public final Provider<AuditTrail> auditTrailProvider = provider(39);
    public final Provider<DiagnosticsReporter> diagnosticsEngineProvider = provider(40);
    public final Provider<IncidentTracker> incidentTrackerProvider = provider(41);
    public final Provider<PolicyEngine> policyEngineProvider = provider(42);
    public final Provider<OtaRepository> otaManagerProvider = provider(43);
    public final Provider<OkHttpClient> otaHttpClientProvider = provider(44);
    public final Provider<HdmiCecController> hdmiCecControllerProvider = provider(45);
    public final Provider<WallManager> wallManagerProvider = provider(46);
    public final Provider<SplitScreenManager> splitScreenManagerProvider = provider(47);
    public final Provider<AppSentinel> appSentinelProvider = provider(48);
    public final Provider<PlaybackSentinel> playbackSentinelProvider = provider(49);
    public final Provider<RenderSentinel> renderSentinelProvider = provider(50);
    public final Provider<SyncSentinel> syncSentinelProvider = provider(51);
    public final Provider<RecoveryExecutor> recoveryExecutorProvider = provider(52);
    public final Provider<DeviceHealthSentinel> deviceHealthSentinelProvider = provider(53);
    public final Provider<HealthScorer> healthScorerProvider = provider(54);

    public SingletonComponentImpl(ApplicationContextModule application) {
        // A null module fails at once with a NullPointerException.
        this.application = Preconditions.checkNotNull(application);
    }

    /** Every binding is a singleton: DoubleCheck builds it on the first get() and keeps it. */
    @SuppressWarnings("unchecked")
    private <T> Provider<T> provider(int id) {
        // ModuleProvider receives this component before the constructor has finished, which works
        // because it is only asked for a value later. The cast to Provider<T> is unchecked, so
        // each field's declared type and its id must agree by hand.
        return DoubleCheck.provider((Provider<T>) new ModuleProvider(this, id));
    }

    public static ManifestDao manifestDao(SingletonComponentImpl c) {
        // Asks the shared database for its manifest DAO on every call, with no cache kept here.
        // checkNotNullFromProvides throws if the database returns null, so callers never get a
        // null DAO. The three accessors after this one follow the same pattern for their own DAOs.
        return Preconditions.checkNotNullFromProvides(c.playerDatabaseProvider.get().manifestDao());
    }

    public static ScreenConfigDao screenConfigDao(SingletonComponentImpl c) {
        return Preconditions.checkNotNullFromProvides(c.playerDatabaseProvider.get().screenConfigDao());
    }

    public static AssetDao assetDao(SingletonComponentImpl c) {
        return Preconditions.checkNotNullFromProvides(c.playerDatabaseProvider.get().assetDao());
    }

    public static CacheMetadataDao cacheMetadataDao(SingletonComponentImpl c) {
        return Preconditions.checkNotNullFromProvides(c.playerDatabaseProvider.get().cacheMetadataDao());
    }

    @Override
    public ActivityRetainedComponentBuilder retainedComponentBuilder() {
        // A fresh builder is made on each call. The holder is checked for null but not kept, so
        // each build() makes a new ActivityRetainedComponentImpl tied only to this singleton
        // component.
        return new ActivityRetainedComponentBuilder() {
            @Override
            public ActivityRetainedComponentBuilder savedStateHandleHolder(SavedStateHandleHolder holder) {
                Preconditions.checkNotNull(holder);
                return this;
            }

            @Override
            public ActivityRetainedComponentImpl build() {
                // SingletonComponentImpl.this names the outer component; inside the anonymous
                // class, a plain this would be the builder.
                return new ActivityRetainedComponentImpl(SingletonComponentImpl.this);
            }
        };
    }

    @Override
    public ServiceComponentBuilder serviceComponentBuilder() {
        // Every service gets the same kind of component: whatever Service is passed, build()
        // returns a new WatchdogOrchestratorComponentImpl over this component's singletons.
        return new ServiceComponentBuilder() {
            @Override
            public ServiceComponentBuilder service(Service service) {
                // Only the null check has effect. The service is not stored, so the built
                // component cannot reach it through this builder.
                Preconditions.checkNotNull(service);
                return this;
            }

            @Override
            public WatchdogOrchestratorComponentImpl build() {
                return new WatchdogOrchestratorComponentImpl(SingletonComponentImpl.this);
            }
        };
    }
}
