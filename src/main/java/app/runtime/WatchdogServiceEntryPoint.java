/*
 * Declares the injection hook that the Hilt service component provides for WatchdogService.
 * OriginatingElement names WatchdogService as the class it belongs to.
 */
package app.runtime;

import app.mellatia.native_player.service.WatchdogService;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

/**
 * Hilt entry point installed in ServiceComponent for WatchdogService.
 */
@InstallIn({ServiceComponent.class})
@OriginatingElement(
   topLevelClass = WatchdogService.class
)
@GeneratedEntryPoint
public interface WatchdogServiceEntryPoint {
   // Given a service instance, fills that instance's injected members from the ServiceComponent's
   // bindings.
   void injectWatchdogService(WatchdogService watchdogService);
}
