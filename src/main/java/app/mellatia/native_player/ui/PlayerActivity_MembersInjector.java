/*
 * Fills the dependency fields of a PlayerActivity that already exists. The constructor, or create,
 * takes 38 providers in a fixed order and keeps each one in a field. For each call, injectMembers
 * asks every provider once for an object, casts it to the field's type and passes it to a matching
 * public static inject method that assigns one PlayerActivity field. The injector keeps only
 * providers and no activity state, so one injector can fill several activities. Each activity gets
 * whatever its providers return at that moment.
 */
package app.mellatia.native_player.ui;

import app.mellatia.native_player.data.local.PlaybackStateDao;
import app.mellatia.native_player.data.local.ScreenConfigDao;
import app.mellatia.native_player.watchdog.AppSentinel;
import app.mellatia.native_player.watchdog.NetworkSentinel;
import app.mellatia.native_player.watchdog.PlaybackSentinel;
import app.mellatia.native_player.watchdog.RecoveryExecutor;
import app.mellatia.native_player.watchdog.RenderSentinel;
import app.mellatia.native_player.watchdog.SyncSentinel;

import app.cache.CacheManager;

import app.supabase.SupabaseApi;

import app.playback.SplitScreenManager;
import app.playback.WallManager;

import app.runtime.AssetCache;
import app.runtime.AuditTrail;
import app.runtime.DeviceHardening;
import app.runtime.PowerRecovery;
import app.runtime.LogManager;
import app.runtime.DeviceIdentity;
import app.runtime.DeviceHealthCollector;
import app.runtime.ScheduleEngine;
import app.runtime.PolicyEngine;
import app.runtime.ManifestSyncManager;
import app.runtime.DiagnosticsReporter;
import app.runtime.DeviceUnenroller;
import app.runtime.HdmiCecController;
import app.runtime.HeartbeatBuilder;
import app.runtime.Heartbeat;
import app.runtime.IncidentTracker;
import app.runtime.OtaRepository;
import app.runtime.KioskManager;
import app.runtime.CrashReporter;
import app.runtime.LocalScheduler;
import app.runtime.ScreenConfigRepository;
import app.runtime.Telemetry;
import app.runtime.ScreenshotUploader;
import app.runtime.CommandExecutor;

import app.sync.SyncOrchestrator;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

/**
 * Implements Dagger's MembersInjector<PlayerActivity>, so its only job is injectMembers: it fills
 * fields of an activity someone else has created rather than building one. Being final, the
 * injection sequence cannot be changed by subclassing.
 */
@QualifierMetadata
@DaggerGenerated
public final class PlayerActivity_MembersInjector implements MembersInjector<PlayerActivity> {
  /**
   * All 38 dependencies share the one declared type Provider, so the compiler cannot tell them apart.
   * Each one reaches its PlayerActivity field only through its name here and its position in the
   * constructor.
   */
  private final Provider syncOrchestratorProvider;

  /**
   * Set once by the constructor and read only in injectMembers; final, so an injector feeds the
   * same provider for its whole life.
   */
  private final Provider heartbeatProvider;

  private final Provider assetCacheProvider;

  private final Provider cacheManagerProvider;

  private final Provider telemetryProvider;

  private final Provider logManagerProvider;

  private final Provider crashReporterProvider;

  private final Provider commandExecutorProvider;

  private final Provider kioskManagerProvider;

  private final Provider deviceHardeningProvider;

  private final Provider powerRecoveryProvider;

  private final Provider localSchedulerProvider;

  private final Provider scheduleEngineProvider;

  private final Provider screenshotServiceProvider;

  private final Provider deviceIdentityProvider;

  /**
   * Must yield a DeviceUnenroller, the type it is cast to in injectMembers; whatever is passed as
   * the 16th constructor argument must be of that type.
   */
  private final Provider enrollmentManagerProvider;

  /**
   * Must yield a DiagnosticsReporter, the cast applied to it in injectMembers; it is the 17th
   * constructor argument.
   */
  private final Provider diagnosticsEngineProvider;

  private final Provider incidentTrackerProvider;

  private final Provider policyEngineProvider;

  private final Provider auditTrailProvider;

  /**
   * Must yield an OtaRepository, the type cast in injectMembers; it is the 21st constructor
   * argument.
   */
  private final Provider otaManagerProvider;

  /**
   * Must yield a DeviceHealthCollector, the type cast in injectMembers; it is the 22nd constructor
   * argument.
   */
  private final Provider deviceMonitorProvider;

  private final Provider telemetryCollectorProvider;

  private final Provider manifestSyncProvider;

  /**
   * The two DAO providers, 25th and 26th, are separate, and each must yield its own DAO type:
   * PlaybackStateDao here and ScreenConfigDao next.
   */
  private final Provider playbackStateDaoProvider;

  private final Provider screenConfigDaoProvider;

  /**
   * Must yield a ScreenConfigRepository; it is the 27th argument, right after
   * screenConfigDaoProvider, whose object is a different type.
   */
  private final Provider pairingManagerProvider;

  private final Provider supabaseApiProvider;

  /**
   * Yields an okhttp3 OkHttpClient, the only injected type here that comes from a third-party
   * library rather than an app package.
   */
  private final Provider okHttpClientProvider;

  private final Provider hdmiCecControllerProvider;

  private final Provider wallManagerProvider;

  private final Provider splitScreenManagerProvider;

  private final Provider appSentinelProvider;

  private final Provider playbackSentinelProvider;

  private final Provider renderSentinelProvider;

  private final Provider syncSentinelProvider;

  private final Provider networkSentinelProvider;

  /**
   * Last slot, the 38th. Adding a dependency means adding a field here, a parameter at the same
   * position in both the constructor and create, an inject method, and a line in injectMembers.
   */
  private final Provider recoveryExecutorProvider;

  /**
   * Parameter order is the contract. With 38 arguments of one raw type, swapping two still
   * compiles, and the mistake shows up only at the casts when injectMembers runs.
   */
  public PlayerActivity_MembersInjector(
      Provider syncOrchestratorProvider, Provider heartbeatProvider,
      Provider assetCacheProvider, Provider cacheManagerProvider,
      Provider telemetryProvider, Provider logManagerProvider,
      Provider crashReporterProvider,
      Provider commandExecutorProvider, Provider kioskManagerProvider,
      Provider deviceHardeningProvider,
      Provider powerRecoveryProvider,
      Provider localSchedulerProvider,
      Provider scheduleEngineProvider,
      Provider screenshotServiceProvider,
      Provider deviceIdentityProvider,
      Provider enrollmentManagerProvider,
      Provider diagnosticsEngineProvider,
      Provider incidentTrackerProvider,
      Provider policyEngineProvider, Provider auditTrailProvider,
      Provider otaManagerProvider, Provider deviceMonitorProvider,
      Provider telemetryCollectorProvider,
      Provider manifestSyncProvider,
      Provider playbackStateDaoProvider,
      Provider screenConfigDaoProvider,
      Provider pairingManagerProvider,
      Provider supabaseApiProvider, Provider okHttpClientProvider,
      Provider hdmiCecControllerProvider,
      Provider wallManagerProvider,
      Provider splitScreenManagerProvider,
      Provider appSentinelProvider,
      Provider playbackSentinelProvider,
      Provider renderSentinelProvider,
      Provider syncSentinelProvider,
      Provider networkSentinelProvider,
      Provider recoveryExecutorProvider) {
    // Plain assignments with no null check. A null provider is stored here and only surfaces as a
    // NullPointerException when injectMembers calls its get().
    this.syncOrchestratorProvider = syncOrchestratorProvider;
    this.heartbeatProvider = heartbeatProvider;
    this.assetCacheProvider = assetCacheProvider;
    this.cacheManagerProvider = cacheManagerProvider;
    this.telemetryProvider = telemetryProvider;
    this.logManagerProvider = logManagerProvider;
    this.crashReporterProvider = crashReporterProvider;
    this.commandExecutorProvider = commandExecutorProvider;
    this.kioskManagerProvider = kioskManagerProvider;
    this.deviceHardeningProvider = deviceHardeningProvider;
    this.powerRecoveryProvider = powerRecoveryProvider;
    this.localSchedulerProvider = localSchedulerProvider;
    this.scheduleEngineProvider = scheduleEngineProvider;
    this.screenshotServiceProvider = screenshotServiceProvider;
    this.deviceIdentityProvider = deviceIdentityProvider;
    this.enrollmentManagerProvider = enrollmentManagerProvider;
    this.diagnosticsEngineProvider = diagnosticsEngineProvider;
    this.incidentTrackerProvider = incidentTrackerProvider;
    this.policyEngineProvider = policyEngineProvider;
    this.auditTrailProvider = auditTrailProvider;
    this.otaManagerProvider = otaManagerProvider;
    this.deviceMonitorProvider = deviceMonitorProvider;
    this.telemetryCollectorProvider = telemetryCollectorProvider;
    this.manifestSyncProvider = manifestSyncProvider;
    this.playbackStateDaoProvider = playbackStateDaoProvider;
    this.screenConfigDaoProvider = screenConfigDaoProvider;
    this.pairingManagerProvider = pairingManagerProvider;
    this.supabaseApiProvider = supabaseApiProvider;
    this.okHttpClientProvider = okHttpClientProvider;
    this.hdmiCecControllerProvider = hdmiCecControllerProvider;
    this.wallManagerProvider = wallManagerProvider;
    this.splitScreenManagerProvider = splitScreenManagerProvider;
    this.appSentinelProvider = appSentinelProvider;
    this.playbackSentinelProvider = playbackSentinelProvider;
    this.renderSentinelProvider = renderSentinelProvider;
    this.syncSentinelProvider = syncSentinelProvider;
    this.networkSentinelProvider = networkSentinelProvider;
    this.recoveryExecutorProvider = recoveryExecutorProvider;
  }

  /**
   * Static factory with the same 38 parameters in the same order as the constructor. It adds
   * nothing but the call, so the two parameter lists must be kept in step.
   */
  public static MembersInjector<PlayerActivity> create(
      Provider syncOrchestratorProvider, Provider heartbeatProvider,
      Provider assetCacheProvider, Provider cacheManagerProvider,
      Provider telemetryProvider, Provider logManagerProvider,
      Provider crashReporterProvider,
      Provider commandExecutorProvider, Provider kioskManagerProvider,
      Provider deviceHardeningProvider,
      Provider powerRecoveryProvider,
      Provider localSchedulerProvider,
      Provider scheduleEngineProvider,
      Provider screenshotServiceProvider,
      Provider deviceIdentityProvider,
      Provider enrollmentManagerProvider,
      Provider diagnosticsEngineProvider,
      Provider incidentTrackerProvider,
      Provider policyEngineProvider, Provider auditTrailProvider,
      Provider otaManagerProvider, Provider deviceMonitorProvider,
      Provider telemetryCollectorProvider,
      Provider manifestSyncProvider,
      Provider playbackStateDaoProvider,
      Provider screenConfigDaoProvider,
      Provider pairingManagerProvider,
      Provider supabaseApiProvider, Provider okHttpClientProvider,
      Provider hdmiCecControllerProvider,
      Provider wallManagerProvider,
      Provider splitScreenManagerProvider,
      Provider appSentinelProvider,
      Provider playbackSentinelProvider,
      Provider renderSentinelProvider,
      Provider syncSentinelProvider,
      Provider networkSentinelProvider,
      Provider recoveryExecutorProvider) {
    // Forwards arguments by position. For example, the 14th argument, screenshotServiceProvider,
    // lands in the 14th constructor slot and later feeds injectScreenshotService.
    return new PlayerActivity_MembersInjector(syncOrchestratorProvider, heartbeatProvider, assetCacheProvider, cacheManagerProvider, telemetryProvider, logManagerProvider, crashReporterProvider, commandExecutorProvider, kioskManagerProvider, deviceHardeningProvider, powerRecoveryProvider, localSchedulerProvider, scheduleEngineProvider, screenshotServiceProvider, deviceIdentityProvider, enrollmentManagerProvider, diagnosticsEngineProvider, incidentTrackerProvider, policyEngineProvider, auditTrailProvider, otaManagerProvider, deviceMonitorProvider, telemetryCollectorProvider, manifestSyncProvider, playbackStateDaoProvider, screenConfigDaoProvider, pairingManagerProvider, supabaseApiProvider, okHttpClientProvider, hdmiCecControllerProvider, wallManagerProvider, splitScreenManagerProvider, appSentinelProvider, playbackSentinelProvider, renderSentinelProvider, syncSentinelProvider, networkSentinelProvider, recoveryExecutorProvider);
  }

  /**
   * Fills fields in declaration order with one get() per provider per call. Calling it twice on
   * the same activity asks every provider again and overwrites each field with what comes back.
   */
  @Override
  public void injectMembers(PlayerActivity instance) {
    // Raw providers make get() return Object, hence the cast. A provider yielding another type
    // throws ClassCastException here, while a null result passes the cast and leaves the field
    // null. If instance is null, this first get() still runs before the assignment throws
    // NullPointerException.
    injectSyncOrchestrator(instance, (SyncOrchestrator) syncOrchestratorProvider.get());
    // Steps run strictly top to bottom. If any get() or cast throws, the fields above it are
    // already set and those below keep whatever they held. For example, a failure at heartbeat
    // leaves only syncOrchestrator assigned.
    injectHeartbeat(instance, (Heartbeat) heartbeatProvider.get());
    // In every line the cast type must be assignable to the inject method's parameter, or the call
    // does not compile; the cast is what turns the raw Object into an argument the method accepts.
    injectAssetCache(instance, (AssetCache) assetCacheProvider.get());
    injectCacheManager(instance, (CacheManager) cacheManagerProvider.get());
    injectTelemetry(instance, (Telemetry) telemetryProvider.get());
    injectLogManager(instance, (LogManager) logManagerProvider.get());
    injectCrashReporter(instance, (CrashReporter) crashReporterProvider.get());
    injectCommandExecutor(instance, (CommandExecutor) commandExecutorProvider.get());
    injectKioskManager(instance, (KioskManager) kioskManagerProvider.get());
    injectDeviceHardening(instance, (DeviceHardening) deviceHardeningProvider.get());
    injectPowerRecovery(instance, (PowerRecovery) powerRecoveryProvider.get());
    injectLocalScheduler(instance, (LocalScheduler) localSchedulerProvider.get());
    injectScheduleEngine(instance, (ScheduleEngine) scheduleEngineProvider.get());
    injectScreenshotService(instance, (ScreenshotUploader) screenshotServiceProvider.get());
    injectDeviceIdentity(instance, (DeviceIdentity) deviceIdentityProvider.get());
    injectEnrollmentManager(instance, (DeviceUnenroller) enrollmentManagerProvider.get());
    injectDiagnosticsEngine(instance, (DiagnosticsReporter) diagnosticsEngineProvider.get());
    injectIncidentTracker(instance, (IncidentTracker) incidentTrackerProvider.get());
    injectPolicyEngine(instance, (PolicyEngine) policyEngineProvider.get());
    injectAuditTrail(instance, (AuditTrail) auditTrailProvider.get());
    injectOtaManager(instance, (OtaRepository) otaManagerProvider.get());
    injectDeviceMonitor(instance, (DeviceHealthCollector) deviceMonitorProvider.get());
    injectTelemetryCollector(instance, (HeartbeatBuilder) telemetryCollectorProvider.get());
    injectManifestSync(instance, (ManifestSyncManager) manifestSyncProvider.get());
    injectPlaybackStateDao(instance, (PlaybackStateDao) playbackStateDaoProvider.get());
    injectScreenConfigDao(instance, (ScreenConfigDao) screenConfigDaoProvider.get());
    // pairingManager and screenConfigDao on the line above are filled from different providers
    // with different types, so neither is derived from the other here.
    injectPairingManager(instance, (ScreenConfigRepository) pairingManagerProvider.get());
    injectSupabaseApi(instance, (SupabaseApi) supabaseApiProvider.get());
    // The OkHttpClient comes through a provider like every other dependency. Whether the activity
    // shares a client with other code depends on how that provider is bound.
    injectOkHttpClient(instance, (OkHttpClient) okHttpClientProvider.get());
    injectHdmiCecController(instance, (HdmiCecController) hdmiCecControllerProvider.get());
    injectWallManager(instance, (WallManager) wallManagerProvider.get());
    injectSplitScreenManager(instance, (SplitScreenManager) splitScreenManagerProvider.get());
    injectAppSentinel(instance, (AppSentinel) appSentinelProvider.get());
    injectPlaybackSentinel(instance, (PlaybackSentinel) playbackSentinelProvider.get());
    injectRenderSentinel(instance, (RenderSentinel) renderSentinelProvider.get());
    injectSyncSentinel(instance, (SyncSentinel) syncSentinelProvider.get());
    injectNetworkSentinel(instance, (NetworkSentinel) networkSentinelProvider.get());
    // Last step. Only after this returns are all 38 fields assigned, so code reading them before
    // injectMembers finishes sees their earlier values.
    injectRecoveryExecutor(instance, (RecoveryExecutor) recoveryExecutorProvider.get());
  }

  /**
   * The string records the field this method writes. The Java compiler does not check it against
   * the assignment, so renaming or moving the PlayerActivity field means editing both the string
   * and the assignment.
   */
  @InjectedFieldSignature("app.mellatia.native_player.ui.PlayerActivity.syncOrchestrator")
  public static void injectSyncOrchestrator(PlayerActivity instance,
      SyncOrchestrator syncOrchestrator) {
    // Public and static, so it can set this single field without constructing an injector. It
    // writes the field directly, so the field must not be private; package-private access is
    // enough because both classes share a package.
    instance.syncOrchestrator = syncOrchestrator;
  }

  @InjectedFieldSignature("app.mellatia.native_player.ui.PlayerActivity.heartbeat")
  public static void injectHeartbeat(PlayerActivity instance, Heartbeat heartbeat) {
    // Replaces any earlier value outright; nothing here checks, stops or releases the object the
    // field held before.
    instance.heartbeat = heartbeat;
  }

  @InjectedFieldSignature("app.mellatia.native_player.ui.PlayerActivity.assetCache")
  public static void injectAssetCache(PlayerActivity instance, AssetCache assetCache) {
    instance.assetCache = assetCache;
  }

  @InjectedFieldSignature("app.mellatia.native_player.ui.PlayerActivity.cacheManager")
  public static void injectCacheManager(PlayerActivity instance, CacheManager cacheManager) {
    instance.cacheManager = cacheManager;
  }

  @InjectedFieldSignature("app.mellatia.native_player.ui.PlayerActivity.telemetry")
  public static void injectTelemetry(PlayerActivity instance, Telemetry telemetry) {
    instance.telemetry = telemetry;
  }

  @InjectedFieldSignature("app.mellatia.native_player.ui.PlayerActivity.logManager")
  public static void injectLogManager(PlayerActivity instance, LogManager logManager) {
    instance.logManager = logManager;
  }

  @InjectedFieldSignature("app.mellatia.native_player.ui.PlayerActivity.crashReporter")
  public static void injectCrashReporter(PlayerActivity instance, CrashReporter crashReporter) {
    instance.crashReporter = crashReporter;
  }

  @InjectedFieldSignature("app.mellatia.native_player.ui.PlayerActivity.commandExecutor")
  public static void injectCommandExecutor(PlayerActivity instance,
      CommandExecutor commandExecutor) {
    instance.commandExecutor = commandExecutor;
  }

  @InjectedFieldSignature("app.mellatia.native_player.ui.PlayerActivity.kioskManager")
  public static void injectKioskManager(PlayerActivity instance, KioskManager kioskManager) {
    instance.kioskManager = kioskManager;
  }

  @InjectedFieldSignature("app.mellatia.native_player.ui.PlayerActivity.deviceHardening")
  public static void injectDeviceHardening(PlayerActivity instance,
      DeviceHardening deviceHardening) {
    instance.deviceHardening = deviceHardening;
  }

  @InjectedFieldSignature("app.mellatia.native_player.ui.PlayerActivity.powerRecovery")
  public static void injectPowerRecovery(PlayerActivity instance, PowerRecovery powerRecovery) {
    instance.powerRecovery = powerRecovery;
  }

  @InjectedFieldSignature("app.mellatia.native_player.ui.PlayerActivity.localScheduler")
  public static void injectLocalScheduler(PlayerActivity instance, LocalScheduler localScheduler) {
    instance.localScheduler = localScheduler;
  }

  @InjectedFieldSignature("app.mellatia.native_player.ui.PlayerActivity.scheduleEngine")
  public static void injectScheduleEngine(PlayerActivity instance, ScheduleEngine scheduleEngine) {
    instance.scheduleEngine = scheduleEngine;
  }

  /**
   * The field named screenshotService is typed ScreenshotUploader. Here and below, three things
   * must agree: the parameter type, the PlayerActivity field type and the cast in injectMembers.
   * None of them depends on the field's name.
   */
  @InjectedFieldSignature("app.mellatia.native_player.ui.PlayerActivity.screenshotService")
  public static void injectScreenshotService(PlayerActivity instance,
      ScreenshotUploader screenshotService) {
    instance.screenshotService = screenshotService;
  }

  @InjectedFieldSignature("app.mellatia.native_player.ui.PlayerActivity.deviceIdentity")
  public static void injectDeviceIdentity(PlayerActivity instance, DeviceIdentity deviceIdentity) {
    instance.deviceIdentity = deviceIdentity;
  }

  @InjectedFieldSignature("app.mellatia.native_player.ui.PlayerActivity.enrollmentManager")
  public static void injectEnrollmentManager(PlayerActivity instance,
      DeviceUnenroller enrollmentManager) {
    instance.enrollmentManager = enrollmentManager;
  }

  @InjectedFieldSignature("app.mellatia.native_player.ui.PlayerActivity.diagnosticsEngine")
  public static void injectDiagnosticsEngine(PlayerActivity instance,
      DiagnosticsReporter diagnosticsEngine) {
    instance.diagnosticsEngine = diagnosticsEngine;
  }

  @InjectedFieldSignature("app.mellatia.native_player.ui.PlayerActivity.incidentTracker")
  public static void injectIncidentTracker(PlayerActivity instance,
      IncidentTracker incidentTracker) {
    instance.incidentTracker = incidentTracker;
  }

  @InjectedFieldSignature("app.mellatia.native_player.ui.PlayerActivity.policyEngine")
  public static void injectPolicyEngine(PlayerActivity instance, PolicyEngine policyEngine) {
    instance.policyEngine = policyEngine;
  }

  @InjectedFieldSignature("app.mellatia.native_player.ui.PlayerActivity.auditTrail")
  public static void injectAuditTrail(PlayerActivity instance, AuditTrail auditTrail) {
    instance.auditTrail = auditTrail;
  }

  @InjectedFieldSignature("app.mellatia.native_player.ui.PlayerActivity.otaManager")
  public static void injectOtaManager(PlayerActivity instance, OtaRepository otaManager) {
    instance.otaManager = otaManager;
  }

  @InjectedFieldSignature("app.mellatia.native_player.ui.PlayerActivity.deviceMonitor")
  public static void injectDeviceMonitor(PlayerActivity instance,
      DeviceHealthCollector deviceMonitor) {
    instance.deviceMonitor = deviceMonitor;
  }

  /**
   * telemetryCollector receives a HeartbeatBuilder, while heartbeat receives a Heartbeat.
   * Each is fed from its own constructor argument.
   */
  @InjectedFieldSignature("app.mellatia.native_player.ui.PlayerActivity.telemetryCollector")
  public static void injectTelemetryCollector(PlayerActivity instance,
      HeartbeatBuilder telemetryCollector) {
    instance.telemetryCollector = telemetryCollector;
  }

  @InjectedFieldSignature("app.mellatia.native_player.ui.PlayerActivity.manifestSync")
  public static void injectManifestSync(PlayerActivity instance, ManifestSyncManager manifestSync) {
    instance.manifestSync = manifestSync;
  }

  @InjectedFieldSignature("app.mellatia.native_player.ui.PlayerActivity.playbackStateDao")
  public static void injectPlaybackStateDao(PlayerActivity instance,
      PlaybackStateDao playbackStateDao) {
    instance.playbackStateDao = playbackStateDao;
  }

  @InjectedFieldSignature("app.mellatia.native_player.ui.PlayerActivity.screenConfigDao")
  public static void injectScreenConfigDao(PlayerActivity instance,
      ScreenConfigDao screenConfigDao) {
    instance.screenConfigDao = screenConfigDao;
  }

  @InjectedFieldSignature("app.mellatia.native_player.ui.PlayerActivity.pairingManager")
  public static void injectPairingManager(PlayerActivity instance,
      ScreenConfigRepository pairingManager) {
    instance.pairingManager = pairingManager;
  }

  @InjectedFieldSignature("app.mellatia.native_player.ui.PlayerActivity.supabaseApi")
  public static void injectSupabaseApi(PlayerActivity instance, SupabaseApi supabaseApi) {
    instance.supabaseApi = supabaseApi;
  }

  @InjectedFieldSignature("app.mellatia.native_player.ui.PlayerActivity.okHttpClient")
  public static void injectOkHttpClient(PlayerActivity instance, OkHttpClient okHttpClient) {
    instance.okHttpClient = okHttpClient;
  }

  @InjectedFieldSignature("app.mellatia.native_player.ui.PlayerActivity.hdmiCecController")
  public static void injectHdmiCecController(PlayerActivity instance,
      HdmiCecController hdmiCecController) {
    instance.hdmiCecController = hdmiCecController;
  }

  /**
   * wallManager receives a WallManager.
   */
  @InjectedFieldSignature("app.mellatia.native_player.ui.PlayerActivity.wallManager")
  public static void injectWallManager(PlayerActivity instance, WallManager wallManager) {
    instance.wallManager = wallManager;
  }

  /**
   * splitScreenManager receives a SplitScreenManager.
   */
  @InjectedFieldSignature("app.mellatia.native_player.ui.PlayerActivity.splitScreenManager")
  public static void injectSplitScreenManager(PlayerActivity instance,
      SplitScreenManager splitScreenManager) {
    instance.splitScreenManager = splitScreenManager;
  }

  @InjectedFieldSignature("app.mellatia.native_player.ui.PlayerActivity.appSentinel")
  public static void injectAppSentinel(PlayerActivity instance, AppSentinel appSentinel) {
    // The five sentinel fields and recoveryExecutor all come from the watchdog package. Each is
    // assigned on its own, so the injector imposes no link or order between them beyond the call
    // order in injectMembers.
    instance.appSentinel = appSentinel;
  }

  @InjectedFieldSignature("app.mellatia.native_player.ui.PlayerActivity.playbackSentinel")
  public static void injectPlaybackSentinel(PlayerActivity instance,
      PlaybackSentinel playbackSentinel) {
    instance.playbackSentinel = playbackSentinel;
  }

  @InjectedFieldSignature("app.mellatia.native_player.ui.PlayerActivity.renderSentinel")
  public static void injectRenderSentinel(PlayerActivity instance, RenderSentinel renderSentinel) {
    instance.renderSentinel = renderSentinel;
  }

  @InjectedFieldSignature("app.mellatia.native_player.ui.PlayerActivity.syncSentinel")
  public static void injectSyncSentinel(PlayerActivity instance, SyncSentinel syncSentinel) {
    instance.syncSentinel = syncSentinel;
  }

  @InjectedFieldSignature("app.mellatia.native_player.ui.PlayerActivity.networkSentinel")
  public static void injectNetworkSentinel(PlayerActivity instance,
      NetworkSentinel networkSentinel) {
    instance.networkSentinel = networkSentinel;
  }

  @InjectedFieldSignature("app.mellatia.native_player.ui.PlayerActivity.recoveryExecutor")
  public static void injectRecoveryExecutor(PlayerActivity instance,
      RecoveryExecutor recoveryExecutor) {
    // Final write of the sequence in injectMembers. A dependency whose inject method is added
    // without a matching call in injectMembers never has its field set by injection.
    instance.recoveryExecutor = recoveryExecutor;
  }
}
