/*
 * Entry point in Hilt's ServiceComponent; Hilt_WatchdogOrchestrator.inject() casts its component
 * to this interface and calls it to fill the service's fields.
 */
package app.mellatia.native_player.watchdog;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = WatchdogOrchestrator.class
)
@GeneratedEntryPoint
@InstallIn(ServiceComponent.class)
public interface WatchdogOrchestrator_GeneratedInjector {
  void injectWatchdogOrchestrator(WatchdogOrchestrator watchdogOrchestrator);
}
