/*
 * Fills the watchdog orchestrator and the watchdog service from the singleton component. It holds
 * no activity or retained parent, so every value it assigns comes from a singleton provider. The
 * sentinel, recovery executor, telemetry and health collector providers it reads are the same ones
 * the player activity is injected from.
 */
package app.di.component;

import app.mellatia.native_player.watchdog.WatchdogOrchestrator;
import app.mellatia.native_player.watchdog.WatchdogOrchestrator_GeneratedInjector;
import app.mellatia.native_player.watchdog.WatchdogOrchestrator_MembersInjector;
import app.mellatia.native_player.service.WatchdogService;

import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.internal.GeneratedComponent;

import app.runtime.WatchdogServiceEntryPoint;

public final class WatchdogOrchestratorComponentImpl implements WatchdogServiceEntryPoint, WatchdogOrchestrator_GeneratedInjector, ServiceComponent, GeneratedComponent {

    public final SingletonComponentImpl singletonComponent;

    /**
     * Only the singleton component is kept; nothing here depends on an activity being alive.
     */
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
        WatchdogOrchestrator_MembersInjector.injectAppSentinel(watchdogOrchestrator, singletonComponent.appSentinelProvider.get());
        WatchdogOrchestrator_MembersInjector.injectPlaybackSentinel(watchdogOrchestrator, singletonComponent.playbackSentinelProvider.get());
        WatchdogOrchestrator_MembersInjector.injectRenderSentinel(watchdogOrchestrator, singletonComponent.renderSentinelProvider.get());
        WatchdogOrchestrator_MembersInjector.injectSyncSentinel(watchdogOrchestrator, singletonComponent.syncSentinelProvider.get());
        WatchdogOrchestrator_MembersInjector.injectNetworkSentinel(watchdogOrchestrator, singletonComponent.networkSentinelProvider.get());
        // The device health sentinel and health scorer are set here but never injected into
        // PlayerActivity.
        WatchdogOrchestrator_MembersInjector.injectDeviceHealthSentinel(watchdogOrchestrator, singletonComponent.deviceHealthSentinelProvider.get());
        WatchdogOrchestrator_MembersInjector.injectHealthScorer(watchdogOrchestrator, singletonComponent.healthScorerProvider.get());
        WatchdogOrchestrator_MembersInjector.injectRecoveryExecutor(watchdogOrchestrator, singletonComponent.recoveryExecutorProvider.get());
        WatchdogOrchestrator_MembersInjector.injectTelemetry(watchdogOrchestrator, singletonComponent.telemetryProvider.get());
        // As in the activity, the deviceMonitor member takes the health collector provider rather
        // than a provider named after it.
        WatchdogOrchestrator_MembersInjector.injectDeviceMonitor(watchdogOrchestrator, singletonComponent.deviceHealthCollectorProvider.get());
    }

    /** WatchdogService reads the same singleton health collector and telemetry. */
    @Override
    public void injectWatchdogService(WatchdogService watchdogService) {
        // Assigned directly instead of through a members-injector helper, so these fields must be
        // public, since the service lives in another package.
        watchdogService.deviceMonitor = singletonComponent.deviceHealthCollectorProvider.get();
        watchdogService.telemetry = singletonComponent.telemetryProvider.get();
    }
}
