/*
 * Supplies AppSentinel objects to Dagger. The class takes no dependencies, so one stateless
 * factory instance serves all requests, and each get() builds a new AppSentinel through
 * newInstance().
 */
package app.mellatia.native_player.watchdog;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class AppSentinel_Factory implements Factory<AppSentinel> {
  @Override
  public AppSentinel get() {
    return newInstance();
  }

  public static AppSentinel_Factory create() {
    // Returns the one lazily created holder instance instead of a new factory.
    return InstanceHolder.INSTANCE;
  }

  public static AppSentinel newInstance() {
    return new AppSentinel();
  }

  public static final class InstanceHolder {
    private static final AppSentinel_Factory INSTANCE = new AppSentinel_Factory();

    private InstanceHolder() {}
  }
}
