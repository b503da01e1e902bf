package app.di.component;

import app.mellatia.native_player.watchdog.AppSentinel;
import app.mellatia.native_player.watchdog.DeviceHealthSentinel;
import app.mellatia.native_player.watchdog.HealthScorer;
import app.mellatia.native_player.watchdog.NetworkSentinel;
import app.mellatia.native_player.watchdog.PlaybackSentinel;
import app.mellatia.native_player.watchdog.RecoveryExecutor;
import app.mellatia.native_player.watchdog.RenderSentinel;
import app.mellatia.native_player.watchdog.SyncSentinel;
import app.mellatia.native_player.watchdog.WatchdogOrchestrator;
import app.mellatia.native_player.watchdog.WatchdogOrchestrator_GeneratedInjector;
import app.mellatia.native_player.watchdog.WatchdogOrchestrator_MembersInjector;
import app.mellatia.native_player.service.WatchdogService;

import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.internal.GeneratedComponent;

import app.runtime.DeviceHealthCollector;
import app.runtime.Telemetry;
import app.runtime.WatchdogServiceEntryPoint;

/**
 * Service-side component that has only the singleton component as a parent. No activity or
 * retained component is involved, so it can inject the orchestrator without any activity existing.
 */
public final class WatchdogOrchestratorComponentImpl implements WatchdogServiceEntryPoint, WatchdogOrchestrator_GeneratedInjector, ServiceComponent, GeneratedComponent {

    public final SingletonComponentImpl singletonComponent;

    public WatchdogOrchestratorComponentImpl(SingletonComponentImpl singletonComponent) {
        this.singletonComponent = singletonComponent;
    }

    /**
     * Sets ten members in a fixed order. If one provider throws, the members after it are left
     * unset. The sentinel and recovery providers are the same singleton ones PlayerActivity uses,
     * so both sides share each instance.
     */
    @Override
    public void injectWatchdogOrchestrator(WatchdogOrchestrator watchdogOrchestrator) {
        SingletonComponentImpl singletonComponent = this.singletonComponent;
        WatchdogOrchestrator_MembersInjector.injectAppSentinel(watchdogOrchestrator, (AppSentinel) singletonComponent.appSentinelProvider.get());
        WatchdogOrchestrator_MembersInjector.injectPlaybackSentinel(watchdogOrchestrator, (PlaybackSentinel) singletonComponent.playbackSentinelProvider.get());
        WatchdogOrchestrator_MembersInjector.injectRenderSentinel(watchdogOrchestrator, (RenderSentinel) singletonComponent.renderSentinelProvider.get());
        WatchdogOrchestrator_MembersInjector.injectSyncSentinel(watchdogOrchestrator, (SyncSentinel) singletonComponent.syncSentinelProvider.get());
        WatchdogOrchestrator_MembersInjector.injectNetworkSentinel(watchdogOrchestrator, (NetworkSentinel) singletonComponent.networkSentinelProvider.get());
        WatchdogOrchestrator_MembersInjector.injectDeviceHealthSentinel(watchdogOrchestrator, (DeviceHealthSentinel) singletonComponent.deviceHealthSentinelProvider.get());
        WatchdogOrchestrator_MembersInjector.injectHealthScorer(watchdogOrchestrator, (HealthScorer) singletonComponent.healthScorerProvider.get());
        WatchdogOrchestrator_MembersInjector.injectRecoveryExecutor(watchdogOrchestrator, (RecoveryExecutor) singletonComponent.recoveryExecutorProvider.get());
        WatchdogOrchestrator_MembersInjector.injectTelemetry(watchdogOrchestrator, (Telemetry) singletonComponent.telemetryProvider.get());
        WatchdogOrchestrator_MembersInjector.injectDeviceMonitor(watchdogOrchestrator, (DeviceHealthCollector) singletonComponent.deviceHealthCollectorProvider.get());
    }

    /** WatchdogService reads the same singleton health collector and telemetry. */
    @Override
    public void injectWatchdogService(WatchdogService watchdogService) {
        watchdogService.deviceMonitor = (DeviceHealthCollector) singletonComponent.deviceHealthCollectorProvider.get();
        watchdogService.telemetry = (Telemetry) singletonComponent.telemetryProvider.get();
    }
}
