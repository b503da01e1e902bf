/*
 * Supplies HealthScorer objects to Dagger through a single dependency-free factory that create()
 * hands out from its holder class.
 */
package app.mellatia.native_player.watchdog;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class HealthScorer_Factory implements Factory<HealthScorer> {
  @Override
  public HealthScorer get() {
    return newInstance();
  }

  public static HealthScorer_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static HealthScorer newInstance() {
    // Each call constructs a separate HealthScorer; nothing here caches the result, so get() never
    // returns the same object twice.
    return new HealthScorer();
  }

  public static final class InstanceHolder {
    private static final HealthScorer_Factory INSTANCE = new HealthScorer_Factory();

    private InstanceHolder() {}
  }
}
