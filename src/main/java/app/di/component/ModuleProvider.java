package app.di.component;

import android.content.Context;

import androidx.room.a0_2;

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

import app.playback.SupabaseSyncHolder;
import app.playback.PlaybackResources;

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
import app.runtime.HeartbeatWorker;
import app.runtime.IncidentTracker;
import app.runtime.KioskManager;
import app.runtime.LocalScheduler;
import app.runtime.LogManager;
import app.runtime.ManifestSyncManager;
import app.runtime.OtaManager;
import app.runtime.PolicyEngine;
import app.runtime.PowerRecovery;
import app.runtime.ScheduleEngine;
import app.runtime.ScreenConfigRepository;
import app.runtime.ScreenshotUploader2;
import app.runtime.Telemetry;

import app.scheduling.ActivityRetainedLifecycle2;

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
     * The graph every case pulls its dependencies from; cases never call each other directly.
     */
    public final SingletonComponentImpl component;
    /**
     * Selects which binding get() builds. It must be one of the case ids below.
     */
    public final int id;

    /**
     * One provider instance per binding. An id outside 0–54 is not rejected here, only later, when
     * get() is called.
     */
    public ModuleProvider(SingletonComponentImpl component, int id) {
        this.component = component;
        this.id = id;
    }

    /**
     * Nothing here caches. Each call constructs a new object, so calling get() twice on the same
     * provider yields two distinct instances.
     */
    @SuppressWarnings("unchecked")
    @Override
    public final Object get() {
        SingletonComponentImpl component = this.component;
        int id = this.id;
        // Ids 0 to 54 each map to one binding. Renumbering a case changes which object every
        // provider created with that id returns.
        switch (id) {
            case   0: {
                // The client and Gson come through the component's providers, so this API shares
                // whatever instances those providers hand out.
                OkHttpClient client = component.okHttpClient.get();
                Gson gson = component.gson.get();
                ActivityRetainedLifecycle2 retainedLifecycle = j2.a.a;
                return (SupabaseApi) Preconditions.checkNotNullFromProvides(new SupabaseApi(client, gson));
            }
            case   1: {
                ActivityRetainedLifecycle2 retainedLifecycle = j2.a.a;
                // API client limits: at most 10 s to connect, then 15 s idle per read or write.
                // With retryOnConnectionFailure, OkHttp may retry a failed connection attempt
                // transparently, so one call can take longer than these figures.
                return (OkHttpClient) Preconditions.checkNotNullFromProvides(new OkHttpClient.Builder()
                        .connectTimeout(10, TimeUnit.SECONDS)
                        .readTimeout(15, TimeUnit.SECONDS)
                        .writeTimeout(15, TimeUnit.SECONDS)
                        .retryOnConnectionFailure(true)
                        .build());
            }
            case   2: {
                ActivityRetainedLifecycle2 retainedLifecycle = j2.a.a;
                // Every class below that takes Gson gets this configuration. setLenient lets
                // malformed JSON, such as unquoted names or single-quoted strings, parse instead
                // of throwing. serializeNulls writes null fields as explicit nulls rather than
                // dropping them, which changes both outgoing payloads and stored JSON if removed.
                Gson gson = new GsonBuilder().setLenient().serializeNulls().create();
                return (Gson) Preconditions.checkNotNullFromProvides(gson);
            }
            case   3: {
                // The application context, not an Activity's, so these long-lived objects never
                // hold on to a screen that has been destroyed.
                Context context = ApplicationContextModule_ProvideContextFactory.provideContext(component.application);
                SupabaseApi supabaseApi = component.supabaseApi.get();
                // ManifestDao and ScreenConfigDao come from static helpers on the component. Other
                // DAOs are pulled from the database inline in their cases.
                ManifestDao manifestDao = SingletonComponentImpl.manifestDao(component);
                ScreenConfigDao screenConfigDao = SingletonComponentImpl.screenConfigDao(component);
                Gson gson = component.gson.get();
                return new ManifestSyncManager(context, supabaseApi, manifestDao, screenConfigDao, gson);
            }
            case   4: {
                Context context = ApplicationContextModule_ProvideContextFactory.provideContext(component.application);
                ActivityRetainedLifecycle2 retainedLifecycle = j2.a.a;
                // "player_db" is the name the database is stored under. Changing it opens a
                // different, empty database, and existing rows stay in the old one.
                a0_2 builder = androidx.room.g_2.a(context, PlayerDatabase.class, "player_db");
                builder.a(j2.a.a, j2.a.b);
                // The built database is cast to PlayerDatabase, the class passed to the builder
                // above.
                PlayerDatabase playerDatabase = (PlayerDatabase) builder.b();
                return (PlayerDatabase) Preconditions.checkNotNullFromProvides(playerDatabase);
            }
            case   5: {
                Context context = ApplicationContextModule_ProvideContextFactory.provideContext(component.application);
                return new DeviceIdentity(context);
            }
            case   6: {
                ScreenConfigDao screenConfigDao = SingletonComponentImpl.screenConfigDao(component);
                // The repository and other consumers of deviceIdentity draw it from the same
                // component provider.
                DeviceIdentity deviceIdentity = component.deviceIdentity.get();
                return new ScreenConfigRepository(screenConfigDao, deviceIdentity);
            }
            case   7: {
                // All fourteen sync collaborators are gathered here. Most also take
                // SyncStateStore, so state one stage records reaches the others only when
                // stateStore hands out one shared instance.
                DeviceConfigFetcher deviceConfigFetcher = component.deviceConfigFetcher.get();
                PolicyFetcher policyFetcher = component.policyFetcher.get();
                PlaylistManifestFetcher playlistManifestFetcher = component.playlistManifestFetcher.get();
                MediaDownloader mediaDownloader = component.mediaDownloader.get();
                AssetStore assetStore = component.assetStore.get();
                ManifestActivator manifestActivator = component.manifestActivator.get();
                ConfigRollbackManager configRollbackManager = component.configRollbackManager.get();
                ConfigVersionManager configVersionManager = component.configVersionManager.get();
                TransactionStarter transactionStarter = component.transactionStarter.get();
                SyncJournal syncJournal = component.syncJournal.get();
                SyncQueue syncQueue = component.syncQueue.get();
                SyncStateStore syncStateStore = component.stateStore.get();
                ScreenConfigDao screenConfigDao = SingletonComponentImpl.screenConfigDao(component);
                Telemetry telemetry = component.telemetry.get();
                return new SyncOrchestrator(deviceConfigFetcher, policyFetcher, playlistManifestFetcher, mediaDownloader, assetStore, manifestActivator, configRollbackManager, configVersionManager, transactionStarter, syncJournal, syncQueue, syncStateStore, screenConfigDao, telemetry);
            }
            case   8: {
                SupabaseApi supabaseApi = component.supabaseApi.get();
                ScreenConfigDao screenConfigDao = SingletonComponentImpl.screenConfigDao(component);
                SyncStateStore syncStateStore = component.stateStore.get();
                return new DeviceConfigFetcher(supabaseApi, screenConfigDao, syncStateStore);
            }
            case   9: {
                // No dependencies. Sharing across sync classes relies entirely on how the
                // component exposes this store.
                return new SyncStateStore();
            }
            case  10: {
                ScreenConfigDao screenConfigDao = SingletonComponentImpl.screenConfigDao(component);
                Gson gson = component.gson.get();
                SyncStateStore syncStateStore = component.stateStore.get();
                // Unlike the device-config and playlist fetchers, PolicyFetcher receives no
                // SupabaseApi, only the screen-config DAO, Gson and the state store.
                return new PolicyFetcher(screenConfigDao, gson, syncStateStore);
            }
            case  11: {
                SupabaseApi supabaseApi = component.supabaseApi.get();
                ManifestDao manifestDao = SingletonComponentImpl.manifestDao(component);
                Gson gson = component.gson.get();
                SyncStateStore syncStateStore = component.stateStore.get();
                return new PlaylistManifestFetcher(supabaseApi, manifestDao, gson, syncStateStore);
            }
            case  12: {
                Context context = ApplicationContextModule_ProvideContextFactory.provideContext(component.application);
                AssetDao assetDao = SingletonComponentImpl.assetDao(component);
                AssetStore assetStore = component.assetStore.get();
                // Media downloads use the media client, not the API client, so they get the longer
                // 30 s idle limits.
                OkHttpClient mediaHttpClient = component.mediaHttpClient.get();
                SyncStateStore syncStateStore = component.stateStore.get();
                return new MediaDownloader(context, assetDao, assetStore, mediaHttpClient, syncStateStore);
            }
            case  13: {
                AssetDao assetDao = SingletonComponentImpl.assetDao(component);
                SyncStateStore syncStateStore = component.stateStore.get();
                return new AssetStore(assetDao, syncStateStore);
            }
            case  14: {
                ActivityRetainedLifecycle2 retainedLifecycle = j2.a.a;
                // Media client limits: 15 s to connect, and 30 s idle per read or write. These
                // apply to each read or write, not to the whole transfer. For example, a 5-minute
                // download that never stalls 30 s completes.
                return (OkHttpClient) Preconditions.checkNotNullFromProvides(new OkHttpClient.Builder()
                        .connectTimeout(15, TimeUnit.SECONDS)
                        .readTimeout(30, TimeUnit.SECONDS)
                        .writeTimeout(30, TimeUnit.SECONDS)
                        .retryOnConnectionFailure(true)
                        .build());
            }
            case  15: {
                ManifestDao manifestDao = SingletonComponentImpl.manifestDao(component);
                PlayerDatabase db = component.playerDatabase.get();
                ActivityRetainedLifecycle2 retainedLifecycle = j2.a.a;
                // StagedManifestDao is fetched from the database each time this case runs, and a
                // null return throws here rather than inside ManifestActivator.
                StagedManifestDao stagedManifestDao = Preconditions.checkNotNullFromProvides(db.stagedManifestDao());
                ConfigVersionManager configVersionManager = component.configVersionManager.get();
                Gson gson = component.gson.get();
                SyncStateStore syncStateStore = component.stateStore.get();
                return new ManifestActivator(manifestDao, stagedManifestDao, configVersionManager, gson, syncStateStore);
            }
            case  16: {
                ScreenConfigDao screenConfigDao = SingletonComponentImpl.screenConfigDao(component);
                Gson gson = component.gson.get();
                SyncStateStore syncStateStore = component.stateStore.get();
                return new ConfigVersionManager(screenConfigDao, gson, syncStateStore);
            }
            case  17: {
                // Order of construction: ConfigVersionManager feeds ManifestActivator, and both
                // feed this class. Making either of them depend on ConfigRollbackManager would
                // create a cycle and recurse without end.
                PlayerDatabase db = component.playerDatabase.get();
                ActivityRetainedLifecycle2 retainedLifecycle = j2.a.a;
                StagedManifestDao stagedManifestDao = Preconditions.checkNotNullFromProvides(db.stagedManifestDao());
                ManifestDao manifestDao = SingletonComponentImpl.manifestDao(component);
                ConfigVersionManager configVersionManager = component.configVersionManager.get();
                ManifestActivator manifestActivator = component.manifestActivator.get();
                Telemetry telemetry = component.telemetry.get();
                Gson gson = component.gson.get();
                SyncStateStore syncStateStore = component.stateStore.get();
                return new ConfigRollbackManager(stagedManifestDao, manifestDao, configVersionManager, manifestActivator, telemetry, gson, syncStateStore);
            }
            case  18: {
                SupabaseApi supabaseApi = component.supabaseApi.get();
                PlayerDatabase db = component.playerDatabase.get();
                ActivityRetainedLifecycle2 retainedLifecycle = j2.a.a;
                // Telemetry takes both pending DAOs plus ManifestSyncManager and DeviceIdentity.
                // Many classes below depend on Telemetry, so everything it needs must stay free of
                // them.
                PendingPopDao popDao = Preconditions.checkNotNullFromProvides(db.pendingPopDao());
                PlayerDatabase db2 = component.playerDatabase.get();
                PendingLogDao logDao = Preconditions.checkNotNullFromProvides(db2.pendingLogDao());
                ManifestSyncManager manifestSync = component.manifestSync.get();
                DeviceIdentity deviceIdentity = component.deviceIdentity.get();
                Gson gson = component.gson.get();
                return new Telemetry(supabaseApi, popDao, logDao, manifestSync, deviceIdentity, gson);
            }
            case  19: {
                // TransactionStarter and SyncOrchestrator both receive the journal from the same
                // component provider.
                SyncJournal syncJournal = component.syncJournal.get();
                SyncStateStore syncStateStore = component.stateStore.get();
                return new TransactionStarter(syncJournal, syncStateStore);
            }
            case  20: {
                ScreenConfigDao screenConfigDao = SingletonComponentImpl.screenConfigDao(component);
                Gson gson = component.gson.get();
                SyncStateStore syncStateStore = component.stateStore.get();
                return new SyncJournal(screenConfigDao, gson, syncStateStore);
            }
            case  21: {
                return new SyncQueue();
            }
            case  22: {
                SupabaseApi supabaseApi = component.supabaseApi.get();
                ManifestSyncManager manifestSync = component.manifestSync.get();
                // The heartbeat is built by HeartbeatBuilder from DeviceHealthCollector and sent
                // through SupabaseApi. NetworkSentinel is also passed in.
                HeartbeatBuilder heartbeatBuilder = component.heartbeatBuilder.get();
                NetworkSentinel networkSentinel = component.networkSentinel.get();
                return new HeartbeatWorker(supabaseApi, manifestSync, heartbeatBuilder, networkSentinel);
            }
            case  23: {
                DeviceHealthCollector deviceHealthCollector = component.deviceHealthCollector.get();
                return new HeartbeatBuilder(deviceHealthCollector);
            }
            case  24: {
                Context context = ApplicationContextModule_ProvideContextFactory.provideContext(component.application);
                return new DeviceHealthCollector(context);
            }
            case  25: {
                Context context = ApplicationContextModule_ProvideContextFactory.provideContext(component.application);
                return new NetworkSentinel(context);
            }
            case  26: {
                Context context = ApplicationContextModule_ProvideContextFactory.provideContext(component.application);
                AssetDao assetDao = SingletonComponentImpl.assetDao(component);
                CacheMetadataDao cacheMetadataDao = SingletonComponentImpl.cacheMetadataDao(component);
                OkHttpClient mediaHttpClient = component.mediaHttpClient.get();
                // AssetCache downloads over the media client and shares AssetDao and
                // CacheMetadataDao with MediaDownloader and the cache managers.
                return new AssetCache(context, assetDao, cacheMetadataDao, mediaHttpClient);
            }
            case  27: {
                Context context = ApplicationContextModule_ProvideContextFactory.provideContext(component.application);
                CacheMetadataDao cacheMetadataDao = SingletonComponentImpl.cacheMetadataDao(component);
                PlayerDatabase db = component.playerDatabase.get();
                ActivityRetainedLifecycle2 retainedLifecycle = j2.a.a;
                DownloadQueueDao downloadQueueDao = Preconditions.checkNotNullFromProvides(db.downloadQueueDao());
                // CacheManager wraps MediaCacheManager, and both receive CacheMetadataDao,
                // DownloadQueueDao and AssetStore. Changes to either class's use of those DAOs
                // affect the other.
                MediaCacheManager mediaCacheManager = component.mediaCacheManager.get();
                AssetStore assetStore = component.assetStore.get();
                SyncStateStore syncStateStore = component.stateStore.get();
                return new CacheManager(context, cacheMetadataDao, downloadQueueDao, mediaCacheManager, assetStore, syncStateStore);
            }
            case  28: {
                Context context = ApplicationContextModule_ProvideContextFactory.provideContext(component.application);
                PlayerDatabase db = component.playerDatabase.get();
                ActivityRetainedLifecycle2 retainedLifecycle = j2.a.a;
                DownloadQueueDao downloadQueueDao = Preconditions.checkNotNullFromProvides(db.downloadQueueDao());
                CacheMetadataDao cacheMetadataDao = SingletonComponentImpl.cacheMetadataDao(component);
                AssetStore assetStore = component.assetStore.get();
                OkHttpClient mediaHttpClient = component.mediaHttpClient.get();
                SyncStateStore syncStateStore = component.stateStore.get();
                return new MediaCacheManager(context, downloadQueueDao, cacheMetadataDao, assetStore, mediaHttpClient, syncStateStore);
            }
            case  29: {
                PlayerDatabase db = component.playerDatabase.get();
                ActivityRetainedLifecycle2 retainedLifecycle = j2.a.a;
                // LogManager and Telemetry both take PendingLogDao, so both work against the same
                // pending-log table.
                PendingLogDao pendingLogDao = Preconditions.checkNotNullFromProvides(db.pendingLogDao());
                Gson gson = component.gson.get();
                return new LogManager(pendingLogDao, gson);
            }
            case  30: {
                Context context = ApplicationContextModule_ProvideContextFactory.provideContext(component.application);
                LogManager logManager = component.logManager.get();
                // CrashReporter depends on LogManager, so LogManager must never require
                // CrashReporter.
                return new CrashReporter(context, logManager);
            }
            case  31: {
                SupabaseApi supabaseApi = component.supabaseApi.get();
                Telemetry telemetry = component.telemetry.get();
                return new CommandExecutor(supabaseApi, telemetry);
            }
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
            case  35: {
                Context context = ApplicationContextModule_ProvideContextFactory.provideContext(component.application);
                Telemetry telemetry = component.telemetry.get();
                return new LocalScheduler(context, telemetry);
            }
            case  36: {
                Context context = ApplicationContextModule_ProvideContextFactory.provideContext(component.application);
                Telemetry telemetry = component.telemetry.get();
                return new ScheduleEngine(context, telemetry);
            }
            case  37: {
                Context context = ApplicationContextModule_ProvideContextFactory.provideContext(component.application);
                PlayerDatabase db = component.playerDatabase.get();
                ActivityRetainedLifecycle2 retainedLifecycle = j2.a.a;
                PendingScreenshotDao screenshotDao = Preconditions.checkNotNullFromProvides(db.pendingScreenshotDao());
                ManifestSyncManager manifestSync = component.manifestSync.get();
                Telemetry telemetry = component.telemetry.get();
                // Screenshot uploads go through the media client, so the 30 s media idle limits
                // apply rather than the 15 s API limits.
                OkHttpClient httpClient = component.mediaHttpClient.get();
                Gson gson = component.gson.get();
                return new ScreenshotUploader2(context, screenshotDao, manifestSync, telemetry, httpClient, gson);
            }
            case  38: {
                DeviceIdentity deviceIdentity = component.deviceIdentity.get();
                SupabaseApi supabaseApi = component.supabaseApi.get();
                Telemetry telemetry = component.telemetry.get();
                // DeviceUnenroller combines identity, API, telemetry and the audit trail.
                // AuditTrail itself needs only context and Gson.
                AuditTrail auditTrail = component.auditTrail.get();
                return new DeviceUnenroller(deviceIdentity, supabaseApi, telemetry, auditTrail);
            }
            case  39: {
                Context context = ApplicationContextModule_ProvideContextFactory.provideContext(component.application);
                Gson gson = component.gson.get();
                return new AuditTrail(context, gson);
            }
            case  40: {
                Context context = ApplicationContextModule_ProvideContextFactory.provideContext(component.application);
                DeviceHealthCollector healthCollector = component.deviceHealthCollector.get();
                Telemetry telemetry = component.telemetry.get();
                return new DiagnosticsReporter(context, healthCollector, telemetry);
            }
            case  41: {
                Context context = ApplicationContextModule_ProvideContextFactory.provideContext(component.application);
                Telemetry telemetry = component.telemetry.get();
                Gson gson = component.gson.get();
                return new IncidentTracker(context, telemetry, gson);
            }
            case  42: {
                Context context = ApplicationContextModule_ProvideContextFactory.provideContext(component.application);
                DeviceIdentity deviceIdentity = component.deviceIdentity.get();
                Gson gson = component.gson.get();
                return new PolicyEngine(context, deviceIdentity, gson);
            }
            case  43: {
                Context context = ApplicationContextModule_ProvideContextFactory.provideContext(component.application);
                PlayerDatabase db = component.playerDatabase.get();
                ActivityRetainedLifecycle2 retainedLifecycle = j2.a.a;
                OtaStateDao otaStateDao = Preconditions.checkNotNullFromProvides(db.otaStateDao());
                ScreenConfigDao screenConfigDao = SingletonComponentImpl.screenConfigDao(component);
                LogManager logManager = component.logManager.get();
                // OTA traffic uses its own client, separate from the API and media clients.
                OkHttpClient otaHttpClient = component.otaHttpClient.get();
                Gson gson = component.gson.get();
                return new OtaManager(context, otaStateDao, screenConfigDao, logManager, otaHttpClient, gson);
            }
            case  44: {
                ActivityRetainedLifecycle2 retainedLifecycle = j2.a.a;
                // OTA client limits: 15 s to connect, and 120 s idle per read or write, the
                // longest here. A download is abandoned only after two minutes with no bytes
                // moving.
                return (OkHttpClient) Preconditions.checkNotNullFromProvides(new OkHttpClient.Builder()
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
            case  46: {
                SupabaseApi supabaseApi = component.supabaseApi.get();
                return new SupabaseSyncHolder(supabaseApi);
            }
            case  47: {
                SupabaseApi supabaseApi = component.supabaseApi.get();
                return new PlaybackResources(supabaseApi);
            }
            case  48: {
                // The sentinels in cases 48 to 51 and HealthScorer take no dependencies.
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
            case  52: {
                Telemetry telemetry = component.telemetry.get();
                return new RecoveryExecutor(telemetry);
            }
            case  53: {
                DeviceHealthCollector deviceHealthCollector = component.deviceHealthCollector.get();
                return new DeviceHealthSentinel(deviceHealthCollector);
            }
            case  54: {
                return new HealthScorer();
            }
            // Reached only for an id outside 0–54. The AssertionError carries that id.
            default: throw new AssertionError(id);
        }
    }
}
