package app.mellatia.native_player.watchdog;

import runtime.Telemetry;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import t4.a;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class RecoveryExecutor_Factory implements Factory<RecoveryExecutor> {
  private final a telemetryProvider;

  public RecoveryExecutor_Factory(a telemetryProvider) {
    this.telemetryProvider = telemetryProvider;
  }

  @Override
  public RecoveryExecutor get() {
    // get() builds a new RecoveryExecutor per call, with Telemetry cast from the provider's value.
    return newInstance((Telemetry) telemetryProvider.get());
  }

  public static RecoveryExecutor_Factory create(a telemetryProvider) {
    return new RecoveryExecutor_Factory(telemetryProvider);
  }

  public static RecoveryExecutor newInstance(Telemetry telemetry) {
    return new RecoveryExecutor(telemetry);
  }
}
