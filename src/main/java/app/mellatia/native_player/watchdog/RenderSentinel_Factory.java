/*
 * Supplies RenderSentinel objects to Dagger from a single shared factory, since construction needs
 * no arguments.
 */
package app.mellatia.native_player.watchdog;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class RenderSentinel_Factory implements Factory<RenderSentinel> {
  @Override
  public RenderSentinel get() {
    // get() adds nothing beyond newInstance(), so both paths yield a new RenderSentinel on every
    // call, with no caching in this class.
    return newInstance();
  }

  public static RenderSentinel_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static RenderSentinel newInstance() {
    return new RenderSentinel();
  }

  public static final class InstanceHolder {
    private static final RenderSentinel_Factory INSTANCE = new RenderSentinel_Factory();

    private InstanceHolder() {}
  }
}
