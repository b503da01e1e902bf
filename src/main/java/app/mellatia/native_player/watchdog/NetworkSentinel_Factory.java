/*
 * Builds NetworkSentinel objects for Dagger, fetching a Context from the held provider on each
 * get(). The qualifier metadata marks that context as the application context.
 */
package app.mellatia.native_player.watchdog;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata("dagger.hilt.android.qualifiers.ApplicationContext")
@DaggerGenerated
public final class NetworkSentinel_Factory implements Factory<NetworkSentinel> {
  private final Provider contextProvider;

  public NetworkSentinel_Factory(Provider contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public NetworkSentinel get() {
    // The cast throws ClassCastException if the provider yields anything other than a Context.
    return newInstance((Context) contextProvider.get());
  }

  public static NetworkSentinel_Factory create(Provider contextProvider) {
    return new NetworkSentinel_Factory(contextProvider);
  }

  public static NetworkSentinel newInstance(Context context) {
    return new NetworkSentinel(context);
  }
}
