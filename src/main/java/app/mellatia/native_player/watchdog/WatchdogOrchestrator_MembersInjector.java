/*
 * Fills the injected fields of WatchdogOrchestrator. It holds one Provider per dependency, and
 * injectMembers() asks each provider for a value and writes it into the matching field through a
 * static helper. The providers are stored at construction and never replaced, so every
 * injectMembers() call fetches values from them again; whether those values are shared instances
 * depends on what each provider returns. Each static inject method can also set a single field on
 * its own, and its annotation names the field it writes.
 */
package app.mellatia.native_player.watchdog;

import app.runtime.DeviceHealthCollector;
import app.runtime.Telemetry;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

@QualifierMetadata
@DaggerGenerated
public final class WatchdogOrchestrator_MembersInjector implements MembersInjector<WatchdogOrchestrator> {
  /**
   * Providers are held as raw types, so each value is cast to its field type when it is read in
   * injectMembers().
   */
  private final Provider appSentinelProvider;

  private final Provider playbackSentinelProvider;

  private final Provider renderSentinelProvider;

  private final Provider syncSentinelProvider;

  private final Provider networkSentinelProvider;

  private final Provider deviceHealthSentinelProvider;

  private final Provider healthScorerProvider;

  private final Provider recoveryExecutorProvider;

  private final Provider telemetryProvider;

  /**
   * Supplies the DeviceHealthCollector written to the orchestrator's own deviceMonitor field;
   * DeviceHealthSentinel_Factory takes a collector through its own provider for the sentinel.
   */
  private final Provider deviceMonitorProvider;

  /**
   * Argument order must match the field each provider is meant for. Swapping two raw Providers
   * still compiles but fails with ClassCastException at injection.
   */
  public WatchdogOrchestrator_MembersInjector(Provider appSentinelProvider,
      Provider playbackSentinelProvider,
      Provider renderSentinelProvider, Provider syncSentinelProvider,
      Provider networkSentinelProvider,
      Provider deviceHealthSentinelProvider,
      Provider healthScorerProvider,
      Provider recoveryExecutorProvider, Provider telemetryProvider,
      Provider deviceMonitorProvider) {
    this.appSentinelProvider = appSentinelProvider;
    this.playbackSentinelProvider = playbackSentinelProvider;
    this.renderSentinelProvider = renderSentinelProvider;
    this.syncSentinelProvider = syncSentinelProvider;
    this.networkSentinelProvider = networkSentinelProvider;
    this.deviceHealthSentinelProvider = deviceHealthSentinelProvider;
    this.healthScorerProvider = healthScorerProvider;
    this.recoveryExecutorProvider = recoveryExecutorProvider;
    this.telemetryProvider = telemetryProvider;
    this.deviceMonitorProvider = deviceMonitorProvider;
  }

  /**
   * Returns the injector typed as MembersInjector<WatchdogOrchestrator>; each call builds a new
   * injector over the given providers.
   */
  public static MembersInjector<WatchdogOrchestrator> create(
      Provider appSentinelProvider,
      Provider playbackSentinelProvider,
      Provider renderSentinelProvider, Provider syncSentinelProvider,
      Provider networkSentinelProvider,
      Provider deviceHealthSentinelProvider,
      Provider healthScorerProvider,
      Provider recoveryExecutorProvider, Provider telemetryProvider,
      Provider deviceMonitorProvider) {
    return new WatchdogOrchestrator_MembersInjector(appSentinelProvider, playbackSentinelProvider, renderSentinelProvider, syncSentinelProvider, networkSentinelProvider, deviceHealthSentinelProvider, healthScorerProvider, recoveryExecutorProvider, telemetryProvider, deviceMonitorProvider);
  }

  @Override
  public void injectMembers(WatchdogOrchestrator instance) {
    // Fields are filled in a fixed order with one provider call each. If a provider throws, the
    // later fields stay unset and the exception propagates out of injectMembers().
    injectAppSentinel(instance, (AppSentinel) appSentinelProvider.get());
    injectPlaybackSentinel(instance, (PlaybackSentinel) playbackSentinelProvider.get());
    injectRenderSentinel(instance, (RenderSentinel) renderSentinelProvider.get());
    injectSyncSentinel(instance, (SyncSentinel) syncSentinelProvider.get());
    injectNetworkSentinel(instance, (NetworkSentinel) networkSentinelProvider.get());
    injectDeviceHealthSentinel(instance, (DeviceHealthSentinel) deviceHealthSentinelProvider.get());
    injectHealthScorer(instance, (HealthScorer) healthScorerProvider.get());
    injectRecoveryExecutor(instance, (RecoveryExecutor) recoveryExecutorProvider.get());
    // Telemetry is drawn from this injector's own provider for the orchestrator's telemetry field,
    // apart from the provider RecoveryExecutor_Factory holds for the executor.
    injectTelemetry(instance, (Telemetry) telemetryProvider.get());
    injectDeviceMonitor(instance, (DeviceHealthCollector) deviceMonitorProvider.get());
  }

  @InjectedFieldSignature("app.mellatia.native_player.watchdog.WatchdogOrchestrator.appSentinel")
  public static void injectAppSentinel(WatchdogOrchestrator instance, AppSentinel appSentinel) {
    // Writes the field directly, so the field cannot be private in WatchdogOrchestrator; a null
    // argument is stored as is.
    instance.appSentinel = appSentinel;
  }

  @InjectedFieldSignature("app.mellatia.native_player.watchdog.WatchdogOrchestrator.playbackSentinel")
  public static void injectPlaybackSentinel(WatchdogOrchestrator instance,
      PlaybackSentinel playbackSentinel) {
    instance.playbackSentinel = playbackSentinel;
  }

  @InjectedFieldSignature("app.mellatia.native_player.watchdog.WatchdogOrchestrator.renderSentinel")
  public static void injectRenderSentinel(WatchdogOrchestrator instance,
      RenderSentinel renderSentinel) {
    instance.renderSentinel = renderSentinel;
  }

  @InjectedFieldSignature("app.mellatia.native_player.watchdog.WatchdogOrchestrator.syncSentinel")
  public static void injectSyncSentinel(WatchdogOrchestrator instance, SyncSentinel syncSentinel) {
    instance.syncSentinel = syncSentinel;
  }

  @InjectedFieldSignature("app.mellatia.native_player.watchdog.WatchdogOrchestrator.networkSentinel")
  public static void injectNetworkSentinel(WatchdogOrchestrator instance,
      NetworkSentinel networkSentinel) {
    instance.networkSentinel = networkSentinel;
  }

  @InjectedFieldSignature("app.mellatia.native_player.watchdog.WatchdogOrchestrator.deviceHealthSentinel")
  public static void injectDeviceHealthSentinel(WatchdogOrchestrator instance,
      DeviceHealthSentinel deviceHealthSentinel) {
    instance.deviceHealthSentinel = deviceHealthSentinel;
  }

  @InjectedFieldSignature("app.mellatia.native_player.watchdog.WatchdogOrchestrator.healthScorer")
  public static void injectHealthScorer(WatchdogOrchestrator instance, HealthScorer healthScorer) {
    instance.healthScorer = healthScorer;
  }

  @InjectedFieldSignature("app.mellatia.native_player.watchdog.WatchdogOrchestrator.recoveryExecutor")
  public static void injectRecoveryExecutor(WatchdogOrchestrator instance,
      RecoveryExecutor recoveryExecutor) {
    instance.recoveryExecutor = recoveryExecutor;
  }

  @InjectedFieldSignature("app.mellatia.native_player.watchdog.WatchdogOrchestrator.telemetry")
  public static void injectTelemetry(WatchdogOrchestrator instance, Telemetry telemetry) {
    instance.telemetry = telemetry;
  }

  @InjectedFieldSignature("app.mellatia.native_player.watchdog.WatchdogOrchestrator.deviceMonitor")
  public static void injectDeviceMonitor(WatchdogOrchestrator instance,
      DeviceHealthCollector deviceMonitor) {
    // Last field set by injectMembers(). Once that call returns normally, all ten fields hold the
    // values their providers gave.
    instance.deviceMonitor = deviceMonitor;
  }
}
