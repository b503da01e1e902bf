/*
 * Supplies PlaybackSentinel objects to Dagger. The class needs no dependencies, so create() always
 * returns the same factory and get() delegates to newInstance().
 */
package app.mellatia.native_player.watchdog;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class PlaybackSentinel_Factory implements Factory<PlaybackSentinel> {
  @Override
  public PlaybackSentinel get() {
    return newInstance();
  }

  public static PlaybackSentinel_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static PlaybackSentinel newInstance() {
    return new PlaybackSentinel();
  }

  public static final class InstanceHolder {
    /**
     * Created when create() first touches InstanceHolder, so JVM class initialization builds it
     * lazily and only once.
     */
    private static final PlaybackSentinel_Factory INSTANCE = new PlaybackSentinel_Factory();

    private InstanceHolder() {}
  }
}
