/*
 * Builds RecoveryExecutor objects for Dagger. On every get() it reads a Telemetry from the held
 * provider and passes it to the constructor, so each call yields a new executor.
 */
package app.mellatia.native_player.watchdog;

import app.runtime.Telemetry;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class RecoveryExecutor_Factory implements Factory<RecoveryExecutor> {
  private final Provider telemetryProvider;

  public RecoveryExecutor_Factory(Provider telemetryProvider) {
    this.telemetryProvider = telemetryProvider;
  }

  @Override
  public RecoveryExecutor get() {
    // The raw provider returns Object; a value that is not a Telemetry throws ClassCastException
    // here.
    return newInstance((Telemetry) telemetryProvider.get());
  }

  public static RecoveryExecutor_Factory create(Provider telemetryProvider) {
    return new RecoveryExecutor_Factory(telemetryProvider);
  }

  public static RecoveryExecutor newInstance(Telemetry telemetry) {
    return new RecoveryExecutor(telemetry);
  }
}
