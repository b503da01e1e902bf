/*
 * Builds one object of the dependency graph per get() call, chosen by an integer id fixed at
 * construction: ids 0 to 54 each map to one constructor or builder, and any other id throws
 * AssertionError. Each case gathers its inputs from the component, through its provider fields,
 * whose get() may build further objects first, or through its static DAO helpers, so one request
 * can fan out across the graph. The network and storage pieces (three OkHttp clients, the Gson
 * instance, the Room database) sit beside the sync, cache, telemetry, device-control and watchdog
 * objects that consume them.
 */
package app.di.component;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import app.mellatia.native_player.data.local.AssetDao;
import app.mellatia.native_player.data.local.CacheMetadataDao;
import app.mellatia.native_player.data.local.DownloadQueueDao;
import app.mellatia.native_player.data.local.ManifestDao;
import app.mellatia.native_player.data.local.OtaStateDao;
import app.mellatia.native_player.data.local.PendingLogDao;
import app.mellatia.native_player.data.local.PendingPopDao;
import app.mellatia.native_player.data.local.PendingScreenshotDao;
import app.mellatia.native_player.data.local.PlayerDatabase;
import app.mellatia.native_player.data.local.ScreenConfigDao;
import app.mellatia.native_player.data.local.StagedManifestDao;
import app.mellatia.native_player.watchdog.AppSentinel;
import app.mellatia.native_player.watchdog.DeviceHealthSentinel;
import app.mellatia.native_player.watchdog.HealthScorer;
import app.mellatia.native_player.watchdog.NetworkSentinel;
import app.mellatia.native_player.watchdog.PlaybackSentinel;
import app.mellatia.native_player.watchdog.RecoveryExecutor;
import app.mellatia.native_player.watchdog.RenderSentinel;
import app.mellatia.native_player.watchdog.SyncSentinel;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import java.util.concurrent.TimeUnit;

import app.playback.WallManager;
import app.playback.SplitScreenManager;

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
import app.runtime.HeartbeatBuilder;
import app.runtime.Heartbeat;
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

import app.di.module.DatabaseModule;

import app.sync.ConfigRollbackManager;
import app.sync.ConfigVersionManager;
import app.sync.DeviceConfigFetcher;
import app.sync.MediaDownloader;
import app.sync.AssetStore;
import app.sync.ManifestActivator;
import app.sync.PlaylistManifestFetcher;
import app.sync.PolicyFetcher;
import app.sync.SyncJournal;
import app.sync.SyncOrchestrator;
import app.sync.SyncQueue;
import app.sync.SyncStateStore;
import app.sync.TransactionStarter;

import app.cache.CacheManager;
import app.cache.MediaCacheManager;

import app.supabase.SupabaseApi;

import okhttp3.OkHttpClient;

// Provides all singleton-scoped dependency graph bindings.
public final class ModuleProvider implements Provider {

    /**
     * Graph that every case reads from: provider fields for other objects, static helpers for four
     * of the DAOs, and the application object for Context.
     */
    public final SingletonComponentImpl component;
    /**
     * Picks the case in get(); it never changes, so one instance always builds the same kind of
     * object.
     */
    public final int id;

    /**
     * An id outside 0 to 54 is accepted here and only fails, with AssertionError, when get() is
     * first called.
     */
    public ModuleProvider(SingletonComponentImpl component, int id) {
        this.component = component;
        this.id = id;
    }

    /**
     * Nothing here caches: each call constructs a new object. SingletonComponentImpl wraps every
     * provider in DoubleCheck, which keeps the first.
     */
    @SuppressWarnings("unchecked")
    @Override
    public final Object get() {
        SingletonComponentImpl component = this.component;
        int id = this.id;
        // The result is typed Object, so a caller that casts it to a type other than the one its
        // case builds gets ClassCastException at that cast, not here.
        switch (id) {
            // SupabaseApi is built on the client from okHttpClientProvider and on Gson;
            // checkNotNullFromProvides throws NullPointerException on a null result, keeping the
            // non-null contract of a provides method.
            case   0: {
                OkHttpClient client = component.okHttpClientProvider.get();
                Gson gson = component.gsonProvider.get();
                return Preconditions.checkNotNullFromProvides(new SupabaseApi(client, gson));
            }
            // A request on this client fails if connecting takes over 10 s or if 15 s pass without
            // a byte read or written; failed connections are retried.
            case   1: {
                return Preconditions.checkNotNullFromProvides(new OkHttpClient.Builder()
                        .connectTimeout(10, TimeUnit.SECONDS)
                        .readTimeout(15, TimeUnit.SECONDS)
                        .writeTimeout(15, TimeUnit.SECONDS)
                        .retryOnConnectionFailure(true)
                        .build());
            }
            case   2: {
                // Lenient parsing accepts input strict Gson rejects, such as unquoted names or
                // single-quoted strings; serializeNulls writes a null field as "name": null
                // instead of leaving it out.
                Gson gson = new GsonBuilder().setLenient().serializeNulls().create();
                return Preconditions.checkNotNullFromProvides(gson);
            }
            // Context is taken from the component's application through ApplicationContextModule;
            // both DAOs come from the component's static helpers rather than a provider field.
            case   3: {
                Context context = ApplicationContextModule_ProvideContextFactory.provideContext(component.application);
                SupabaseApi supabaseApi = component.supabaseApiProvider.get();
                ManifestDao manifestDao = SingletonComponentImpl.manifestDao(component);
                ScreenConfigDao screenConfigDao = SingletonComponentImpl.screenConfigDao(component);
                Gson gson = component.gsonProvider.get();
                // Telemetry, Heartbeat and ScreenshotUploader each receive this object through
                // manifestSyncProvider.
                return new ManifestSyncManager(context, supabaseApi, manifestDao, screenConfigDao, gson);
            }
            case   4: {
                Context context = ApplicationContextModule_ProvideContextFactory.provideContext(component.application);
                // "player_db" is the file name Room opens; renaming it would start an empty
                // database and leave the old file in place.
                RoomDatabase.Builder<PlayerDatabase> builder = Room.databaseBuilder(context, PlayerDatabase.class, "player_db");
                // Only the 2 to 3 and 3 to 4 migrations are registered and no destructive fallback
                // is set, so Room throws when it opens a file whose version has no path through
                // these to the declared one.
                builder.addMigrations(DatabaseModule.MIGRATION_2_3, DatabaseModule.MIGRATION_3_4);
                // build() does not touch the file; Room opens it and runs migrations on first use.
                PlayerDatabase playerDatabase = builder.build();
                return Preconditions.checkNotNullFromProvides(playerDatabase);
            }
            // DeviceIdentity needs only Context; ScreenConfigRepository, Telemetry,
            // DeviceUnenroller and PolicyEngine read it through deviceIdentityProvider.
            case   5: {
                Context context = ApplicationContextModule_ProvideContextFactory.provideContext(component.application);
                return new DeviceIdentity(context);
            }
            case   6: {
                ScreenConfigDao screenConfigDao = SingletonComponentImpl.screenConfigDao(component);
                DeviceIdentity deviceIdentity = component.deviceIdentityProvider.get();
                return new ScreenConfigRepository(screenConfigDao, deviceIdentity);
            }
            // SyncOrchestrator takes fourteen collaborators, and requesting them may build most of
            // the sync package first; most of those also read stateStoreProvider, so it is asked
            // for many times while this one object is assembled.
            case   7: {
                DeviceConfigFetcher deviceConfigFetcher = component.deviceConfigFetcherProvider.get();
                PolicyFetcher policyFetcher = component.policyFetcherProvider.get();
                PlaylistManifestFetcher playlistManifestFetcher = component.playlistManifestFetcherProvider.get();
                MediaDownloader mediaDownloader = component.mediaDownloaderProvider.get();
                AssetStore assetStore = component.assetStoreProvider.get();
                ManifestActivator manifestActivator = component.manifestActivatorProvider.get();
                ConfigRollbackManager configRollbackManager = component.configRollbackManagerProvider.get();
                ConfigVersionManager configVersionManager = component.configVersionManagerProvider.get();
                TransactionStarter transactionStarter = component.transactionStarterProvider.get();
                SyncJournal syncJournal = component.syncJournalProvider.get();
                SyncQueue syncQueue = component.syncQueueProvider.get();
                SyncStateStore syncStateStore = component.stateStoreProvider.get();
                ScreenConfigDao screenConfigDao = SingletonComponentImpl.screenConfigDao(component);
                Telemetry telemetry = component.telemetryProvider.get();
                return new SyncOrchestrator(deviceConfigFetcher, policyFetcher, playlistManifestFetcher, mediaDownloader, assetStore, manifestActivator, configRollbackManager, configVersionManager, transactionStarter, syncJournal, syncQueue, syncStateStore, screenConfigDao, telemetry);
            }
            // DeviceConfigFetcher, PolicyFetcher and PlaylistManifestFetcher all take the
            // SyncStateStore from stateStoreProvider; PolicyFetcher, unlike the other two, is
            // given no SupabaseApi.
            case   8: {
                SupabaseApi supabaseApi = component.supabaseApiProvider.get();
                ScreenConfigDao screenConfigDao = SingletonComponentImpl.screenConfigDao(component);
                SyncStateStore syncStateStore = component.stateStoreProvider.get();
                return new DeviceConfigFetcher(supabaseApi, screenConfigDao, syncStateStore);
            }
            // SyncStateStore has no inputs; thirteen cases in this switch receive it through
            // stateStoreProvider.
            case   9: {
                return new SyncStateStore();
            }
            case  10: {
                ScreenConfigDao screenConfigDao = SingletonComponentImpl.screenConfigDao(component);
                Gson gson = component.gsonProvider.get();
                SyncStateStore syncStateStore = component.stateStoreProvider.get();
                return new PolicyFetcher(screenConfigDao, gson, syncStateStore);
            }
            case  11: {
                SupabaseApi supabaseApi = component.supabaseApiProvider.get();
                // ManifestDao is also given to ManifestSyncManager, ManifestActivator and
                // ConfigRollbackManager.
                ManifestDao manifestDao = SingletonComponentImpl.manifestDao(component);
                Gson gson = component.gsonProvider.get();
                SyncStateStore syncStateStore = component.stateStoreProvider.get();
                return new PlaylistManifestFetcher(supabaseApi, manifestDao, gson, syncStateStore);
            }
            case  12: {
                Context context = ApplicationContextModule_ProvideContextFactory.provideContext(component.application);
                AssetDao assetDao = SingletonComponentImpl.assetDao(component);
                AssetStore assetStore = component.assetStoreProvider.get();
                // MediaDownloader gets the client from mediaHttpClientProvider, not the one from
                // okHttpClientProvider.
                OkHttpClient mediaHttpClient = component.mediaHttpClientProvider.get();
                SyncStateStore syncStateStore = component.stateStoreProvider.get();
                return new MediaDownloader(context, assetDao, assetStore, mediaHttpClient, syncStateStore);
            }
            // AssetStore and MediaDownloader share the AssetDao helper, and MediaDownloader also
            // receives the AssetStore itself.
            case  13: {
                AssetDao assetDao = SingletonComponentImpl.assetDao(component);
                SyncStateStore syncStateStore = component.stateStoreProvider.get();
                return new AssetStore(assetDao, syncStateStore);
            }
            // This client allows 15 s to connect and 30 s for reads and writes, so a transfer that
            // stalls fails after 30 s with no bytes instead of the 15 s of case 1.
            case  14: {
                return Preconditions.checkNotNullFromProvides(new OkHttpClient.Builder()
                        .connectTimeout(15, TimeUnit.SECONDS)
                        .readTimeout(30, TimeUnit.SECONDS)
                        .writeTimeout(30, TimeUnit.SECONDS)
                        .retryOnConnectionFailure(true)
                        .build());
            }
            case  15: {
                ManifestDao manifestDao = SingletonComponentImpl.manifestDao(component);
                PlayerDatabase db = component.playerDatabaseProvider.get();
                // StagedManifestDao comes straight from the database, so a null DAO fails here
                // with NullPointerException rather than at first use.
                StagedManifestDao stagedManifestDao = Preconditions.checkNotNullFromProvides(db.stagedManifestDao());
                ConfigVersionManager configVersionManager = component.configVersionManagerProvider.get();
                Gson gson = component.gsonProvider.get();
                SyncStateStore syncStateStore = component.stateStoreProvider.get();
                // ManifestActivator is built on both the live and staged manifest DAOs, the same
                // pair ConfigRollbackManager receives.
                return new ManifestActivator(manifestDao, stagedManifestDao, configVersionManager, gson, syncStateStore);
            }
            // ConfigVersionManager is built from ScreenConfigDao, Gson and SyncStateStore;
            // ManifestActivator, ConfigRollbackManager and SyncOrchestrator all take it.
            case  16: {
                ScreenConfigDao screenConfigDao = SingletonComponentImpl.screenConfigDao(component);
                Gson gson = component.gsonProvider.get();
                SyncStateStore syncStateStore = component.stateStoreProvider.get();
                return new ConfigVersionManager(screenConfigDao, gson, syncStateStore);
            }
            // ConfigRollbackManager takes ManifestActivator, which itself takes
            // ConfigVersionManager, so configVersionManagerProvider may be asked twice while this
            // is built: once here and once for the activator.
            case  17: {
                PlayerDatabase db = component.playerDatabaseProvider.get();
                StagedManifestDao stagedManifestDao = Preconditions.checkNotNullFromProvides(db.stagedManifestDao());
                ManifestDao manifestDao = SingletonComponentImpl.manifestDao(component);
                ConfigVersionManager configVersionManager = component.configVersionManagerProvider.get();
                ManifestActivator manifestActivator = component.manifestActivatorProvider.get();
                Telemetry telemetry = component.telemetryProvider.get();
                Gson gson = component.gsonProvider.get();
                SyncStateStore syncStateStore = component.stateStoreProvider.get();
                return new ConfigRollbackManager(stagedManifestDao, manifestDao, configVersionManager, manifestActivator, telemetry, gson, syncStateStore);
            }
            // Telemetry draws pendingPopDao and pendingLogDao directly from the database; ten
            // other cases take Telemetry through telemetryProvider, so its own inputs,
            // ManifestSyncManager among them, are needed before any of those can be built.
            case  18: {
                SupabaseApi supabaseApi = component.supabaseApiProvider.get();
                PlayerDatabase db = component.playerDatabaseProvider.get();
                PendingPopDao popDao = Preconditions.checkNotNullFromProvides(db.pendingPopDao());
                PendingLogDao logDao = Preconditions.checkNotNullFromProvides(db.pendingLogDao());
                ManifestSyncManager manifestSync = component.manifestSyncProvider.get();
                DeviceIdentity deviceIdentity = component.deviceIdentityProvider.get();
                Gson gson = component.gsonProvider.get();
                return new Telemetry(supabaseApi, popDao, logDao, manifestSync, deviceIdentity, gson);
            }
            // TransactionStarter reads the same journal and state store providers that
            // SyncOrchestrator does.
            case  19: {
                SyncJournal syncJournal = component.syncJournalProvider.get();
                SyncStateStore syncStateStore = component.stateStoreProvider.get();
                return new TransactionStarter(syncJournal, syncStateStore);
            }
            case  20: {
                ScreenConfigDao screenConfigDao = SingletonComponentImpl.screenConfigDao(component);
                Gson gson = component.gsonProvider.get();
                SyncStateStore syncStateStore = component.stateStoreProvider.get();
                return new SyncJournal(screenConfigDao, gson, syncStateStore);
            }
            case  21: {
                return new SyncQueue();
            }
            // HeartbeatBuilder wraps DeviceHealthCollector, so asking for it may build that
            // collector first; NetworkSentinel is the only sentinel Heartbeat receives.
            case  22: {
                SupabaseApi supabaseApi = component.supabaseApiProvider.get();
                ManifestSyncManager manifestSync = component.manifestSyncProvider.get();
                HeartbeatBuilder heartbeatBuilder = component.heartbeatBuilderProvider.get();
                NetworkSentinel networkSentinel = component.networkSentinelProvider.get();
                return new Heartbeat(supabaseApi, manifestSync, heartbeatBuilder, networkSentinel);
            }
            case  23: {
                DeviceHealthCollector deviceHealthCollector = component.deviceHealthCollectorProvider.get();
                return new HeartbeatBuilder(deviceHealthCollector);
            }
            // DeviceHealthCollector needs only Context; HeartbeatBuilder, DiagnosticsReporter and
            // DeviceHealthSentinel take it.
            case  24: {
                Context context = ApplicationContextModule_ProvideContextFactory.provideContext(component.application);
                return new DeviceHealthCollector(context);
            }
            case  25: {
                Context context = ApplicationContextModule_ProvideContextFactory.provideContext(component.application);
                return new NetworkSentinel(context);
            }
            // AssetCache uses the AssetDao and CacheMetadataDao helpers and the client from
            // mediaHttpClientProvider, inputs also spread across AssetStore and MediaCacheManager.
            case  26: {
                Context context = ApplicationContextModule_ProvideContextFactory.provideContext(component.application);
                AssetDao assetDao = SingletonComponentImpl.assetDao(component);
                CacheMetadataDao cacheMetadataDao = SingletonComponentImpl.cacheMetadataDao(component);
                OkHttpClient mediaHttpClient = component.mediaHttpClientProvider.get();
                return new AssetCache(context, assetDao, cacheMetadataDao, mediaHttpClient);
            }
            // CacheManager and MediaCacheManager take the same DownloadQueueDao, CacheMetadataDao,
            // AssetStore and SyncStateStore; CacheManager also receives the MediaCacheManager
            // instance but no HTTP client of its own.
            case  27: {
                Context context = ApplicationContextModule_ProvideContextFactory.provideContext(component.application);
                CacheMetadataDao cacheMetadataDao = SingletonComponentImpl.cacheMetadataDao(component);
                PlayerDatabase db = component.playerDatabaseProvider.get();
                DownloadQueueDao downloadQueueDao = Preconditions.checkNotNullFromProvides(db.downloadQueueDao());
                MediaCacheManager mediaCacheManager = component.mediaCacheManagerProvider.get();
                AssetStore assetStore = component.assetStoreProvider.get();
                SyncStateStore syncStateStore = component.stateStoreProvider.get();
                return new CacheManager(context, cacheMetadataDao, downloadQueueDao, mediaCacheManager, assetStore, syncStateStore);
            }
            case  28: {
                Context context = ApplicationContextModule_ProvideContextFactory.provideContext(component.application);
                PlayerDatabase db = component.playerDatabaseProvider.get();
                DownloadQueueDao downloadQueueDao = Preconditions.checkNotNullFromProvides(db.downloadQueueDao());
                CacheMetadataDao cacheMetadataDao = SingletonComponentImpl.cacheMetadataDao(component);
                AssetStore assetStore = component.assetStoreProvider.get();
                OkHttpClient mediaHttpClient = component.mediaHttpClientProvider.get();
                SyncStateStore syncStateStore = component.stateStoreProvider.get();
                return new MediaCacheManager(context, downloadQueueDao, cacheMetadataDao, assetStore, mediaHttpClient, syncStateStore);
            }
            // LogManager is built on PendingLogDao, the same accessor Telemetry is given, and on
            // Gson.
            case  29: {
                PlayerDatabase db = component.playerDatabaseProvider.get();
                PendingLogDao pendingLogDao = Preconditions.checkNotNullFromProvides(db.pendingLogDao());
                Gson gson = component.gsonProvider.get();
                return new LogManager(pendingLogDao, gson);
            }
            // CrashReporter and OtaRepository both take LogManager from logManagerProvider.
            case  30: {
                Context context = ApplicationContextModule_ProvideContextFactory.provideContext(component.application);
                LogManager logManager = component.logManagerProvider.get();
                return new CrashReporter(context, logManager);
            }
            // CommandExecutor gets the API and Telemetry only.
            case  31: {
                SupabaseApi supabaseApi = component.supabaseApiProvider.get();
                Telemetry telemetry = component.telemetryProvider.get();
                return new CommandExecutor(supabaseApi, telemetry);
            }
            // KioskManager, DeviceHardening and PowerRecovery, in this case and the next two, need
            // only Context.
            case  32: {
                Context context = ApplicationContextModule_ProvideContextFactory.provideContext(component.application);
                return new KioskManager(context);
            }
            case  33: {
                Context context = ApplicationContextModule_ProvideContextFactory.provideContext(component.application);
                return new DeviceHardening(context);
            }
            case  34: {
                Context context = ApplicationContextModule_ProvideContextFactory.provideContext(component.application);
                return new PowerRecovery(context);
            }
            // LocalScheduler and ScheduleEngine, here and in the next case, take the same Context
            // and Telemetry inputs.
            case  35: {
                Context context = ApplicationContextModule_ProvideContextFactory.provideContext(component.application);
                Telemetry telemetry = component.telemetryProvider.get();
                return new LocalScheduler(context, telemetry);
            }
            case  36: {
                Context context = ApplicationContextModule_ProvideContextFactory.provideContext(component.application);
                Telemetry telemetry = component.telemetryProvider.get();
                return new ScheduleEngine(context, telemetry);
            }
            // ScreenshotUploader gets the client from mediaHttpClientProvider, like
            // MediaDownloader, AssetCache and MediaCacheManager.
            case  37: {
                Context context = ApplicationContextModule_ProvideContextFactory.provideContext(component.application);
                PlayerDatabase db = component.playerDatabaseProvider.get();
                PendingScreenshotDao screenshotDao = Preconditions.checkNotNullFromProvides(db.pendingScreenshotDao());
                ManifestSyncManager manifestSync = component.manifestSyncProvider.get();
                Telemetry telemetry = component.telemetryProvider.get();
                OkHttpClient httpClient = component.mediaHttpClientProvider.get();
                Gson gson = component.gsonProvider.get();
                return new ScreenshotUploader(context, screenshotDao, manifestSync, telemetry, httpClient, gson);
            }
            // DeviceUnenroller is the only case that takes AuditTrail, whose constructor takes
            // Context and Gson.
            case  38: {
                DeviceIdentity deviceIdentity = component.deviceIdentityProvider.get();
                SupabaseApi supabaseApi = component.supabaseApiProvider.get();
                Telemetry telemetry = component.telemetryProvider.get();
                AuditTrail auditTrail = component.auditTrailProvider.get();
                return new DeviceUnenroller(deviceIdentity, supabaseApi, telemetry, auditTrail);
            }
            case  39: {
                Context context = ApplicationContextModule_ProvideContextFactory.provideContext(component.application);
                Gson gson = component.gsonProvider.get();
                return new AuditTrail(context, gson);
            }
            case  40: {
                Context context = ApplicationContextModule_ProvideContextFactory.provideContext(component.application);
                DeviceHealthCollector healthCollector = component.deviceHealthCollectorProvider.get();
                Telemetry telemetry = component.telemetryProvider.get();
                return new DiagnosticsReporter(context, healthCollector, telemetry);
            }
            // IncidentTracker and PolicyEngine each take Context and Gson, plus Telemetry or
            // DeviceIdentity respectively.
            case  41: {
                Context context = ApplicationContextModule_ProvideContextFactory.provideContext(component.application);
                Telemetry telemetry = component.telemetryProvider.get();
                Gson gson = component.gsonProvider.get();
                return new IncidentTracker(context, telemetry, gson);
            }
            case  42: {
                Context context = ApplicationContextModule_ProvideContextFactory.provideContext(component.application);
                DeviceIdentity deviceIdentity = component.deviceIdentityProvider.get();
                Gson gson = component.gsonProvider.get();
                return new PolicyEngine(context, deviceIdentity, gson);
            }
            // OtaRepository is the only case given the client from otaHttpClientProvider; it also
            // shares ScreenConfigDao and LogManager with other cases.
            case  43: {
                Context context = ApplicationContextModule_ProvideContextFactory.provideContext(component.application);
                PlayerDatabase db = component.playerDatabaseProvider.get();
                OtaStateDao otaStateDao = Preconditions.checkNotNullFromProvides(db.otaStateDao());
                ScreenConfigDao screenConfigDao = SingletonComponentImpl.screenConfigDao(component);
                LogManager logManager = component.logManagerProvider.get();
                OkHttpClient otaHttpClient = component.otaHttpClientProvider.get();
                Gson gson = component.gsonProvider.get();
                return new OtaRepository(context, otaStateDao, screenConfigDao, logManager, otaHttpClient, gson);
            }
            // This client allows 15 s to connect and 120 s for reads and writes, so a transfer may
            // go two minutes without a byte before it fails.
            case  44: {
                return Preconditions.checkNotNullFromProvides(new OkHttpClient.Builder()
                        .connectTimeout(15, TimeUnit.SECONDS)
                        .readTimeout(120, TimeUnit.SECONDS)
                        .writeTimeout(120, TimeUnit.SECONDS)
                        .retryOnConnectionFailure(true)
                        .build());
            }
            case  45: {
                Context context = ApplicationContextModule_ProvideContextFactory.provideContext(component.application);
                return new HdmiCecController(context);
            }
            // WallManager and SplitScreenManager each take only SupabaseApi.
            case  46: {
                SupabaseApi supabaseApi = component.supabaseApiProvider.get();
                return new WallManager(supabaseApi);
            }
            case  47: {
                SupabaseApi supabaseApi = component.supabaseApiProvider.get();
                return new SplitScreenManager(supabaseApi);
            }
            // AppSentinel, PlaybackSentinel, RenderSentinel and SyncSentinel, here through case
            // 51, have no inputs, unlike NetworkSentinel (Context) and DeviceHealthSentinel
            // (DeviceHealthCollector).
            case  48: {
                return new AppSentinel();
            }
            case  49: {
                return new PlaybackSentinel();
            }
            case  50: {
                return new RenderSentinel();
            }
            case  51: {
                return new SyncSentinel();
            }
            // RecoveryExecutor is given Telemetry and nothing else.
            case  52: {
                Telemetry telemetry = component.telemetryProvider.get();
                return new RecoveryExecutor(telemetry);
            }
            case  53: {
                DeviceHealthCollector deviceHealthCollector = component.deviceHealthCollectorProvider.get();
                return new DeviceHealthSentinel(deviceHealthCollector);
            }
            // HealthScorer has no inputs, so nothing here ties it to the sentinels.
            case  54: {
                return new HealthScorer();
            }
            // Any other id, negative or above 54, ends here; AssertionError is an Error, so a
            // catch (Exception) around get() will not catch it.
            default: throw new AssertionError(id);
        }
    }
}
