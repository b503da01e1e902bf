/*
 * Builds DeviceHealthSentinel objects for Dagger. On every get() it reads a DeviceHealthCollector
 * from the held provider and passes it to the constructor, so each call yields a new sentinel.
 * create() makes a fresh factory for every provider it is given.
 */
package app.mellatia.native_player.watchdog;

import app.runtime.DeviceHealthCollector;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class DeviceHealthSentinel_Factory implements Factory<DeviceHealthSentinel> {
  private final Provider deviceMonitorProvider;

  public DeviceHealthSentinel_Factory(Provider deviceMonitorProvider) {
    this.deviceMonitorProvider = deviceMonitorProvider;
  }

  @Override
  public DeviceHealthSentinel get() {
    // The raw Provider returns Object, so the value is cast here; a provider that yields another
    // type throws ClassCastException at this point.
    return newInstance((DeviceHealthCollector) deviceMonitorProvider.get());
  }

  public static DeviceHealthSentinel_Factory create(Provider deviceMonitorProvider) {
    return new DeviceHealthSentinel_Factory(deviceMonitorProvider);
  }

  public static DeviceHealthSentinel newInstance(DeviceHealthCollector deviceMonitor) {
    return new DeviceHealthSentinel(deviceMonitor);
  }
}
