/*
 * Supplies SyncSentinel objects to Dagger. create() returns the holder's single factory, and each
 * get() or newInstance() call constructs a fresh SyncSentinel.
 */
package app.mellatia.native_player.watchdog;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class SyncSentinel_Factory implements Factory<SyncSentinel> {
  @Override
  public SyncSentinel get() {
    return newInstance();
  }

  public static SyncSentinel_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static SyncSentinel newInstance() {
    return new SyncSentinel();
  }

  public static final class InstanceHolder {
    /**
     * Holder class initialization makes the factory lazy: it exists only after create() is first
     * called.
     */
    private static final SyncSentinel_Factory INSTANCE = new SyncSentinel_Factory();

    private InstanceHolder() {}
  }
}
