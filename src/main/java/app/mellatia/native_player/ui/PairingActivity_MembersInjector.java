/*
 * Fills the four injected fields of PairingActivity. Either create or the constructor stores one
 * Provider per field. injectMembers then pulls a value from each provider and assigns it through
 * the static per-field setters. Those setters write the fields directly, so the fields cannot be
 * private.
 */
package app.mellatia.native_player.ui;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

import app.supabase.SupabaseApi;

import app.runtime.DeviceIdentity;
import app.runtime.ManifestSyncManager;
import app.runtime.ScreenConfigRepository;

@DaggerGenerated
@QualifierMetadata
public final class PairingActivity_MembersInjector
        implements MembersInjector<PairingActivity> {

    /**
     * Raw Provider types, so each value is cast at injection time; a provider that yields the
     * wrong type fails there with ClassCastException.
     */
    private final Provider apiProvider;
    private final Provider manifestSyncProvider;
    private final Provider deviceIdentityProvider;
    private final Provider pairingManagerProvider;

    public PairingActivity_MembersInjector(
        Provider api,
        Provider manifestSync,
        Provider deviceIdentity,
        Provider pairingManager
    ) {
        this.apiProvider = api;
        this.manifestSyncProvider = manifestSync;
        this.deviceIdentityProvider = deviceIdentity;
        this.pairingManagerProvider = pairingManager;
    }

    /**
     * Static factory taking the same parameter order as the constructor; it performs no checks on
     * the providers.
     */
    public static MembersInjector<PairingActivity> create(
        Provider api,
        Provider manifestSync,
        Provider deviceIdentity,
        Provider pairingManager
    ) {
        return new PairingActivity_MembersInjector(
            api,
            manifestSync,
            deviceIdentity,
            pairingManager
        );
    }

    @InjectedFieldSignature("app.mellatia.native_player.ui.PairingActivity.api")
    public static void injectApi(PairingActivity instance, SupabaseApi api) {
        instance.api = api;
    }

    @InjectedFieldSignature("app.mellatia.native_player.ui.PairingActivity.deviceIdentity")
    public static void injectDeviceIdentity(PairingActivity instance, DeviceIdentity identity) {
        instance.deviceIdentity = identity;
    }

    @InjectedFieldSignature("app.mellatia.native_player.ui.PairingActivity.manifestSync")
    public static void injectManifestSync(PairingActivity instance, ManifestSyncManager sync) {
        instance.manifestSync = sync;
    }

    @InjectedFieldSignature("app.mellatia.native_player.ui.PairingActivity.pairingManager")
    public static void injectPairingManager(PairingActivity instance, ScreenConfigRepository manager) {
        instance.pairingManager = manager;
    }

    @Override
    public void injectMembers(PairingActivity instance) {

        // Providers are queried in constructor order, api first and pairingManager last; each get
        // may build a new instance or return a shared one, depending on the binding's scope.
        injectApi(instance, (SupabaseApi) apiProvider.get());
        injectManifestSync(instance, (ManifestSyncManager) manifestSyncProvider.get());
        injectDeviceIdentity(instance, (DeviceIdentity) deviceIdentityProvider.get());
        injectPairingManager(instance, (ScreenConfigRepository) pairingManagerProvider.get());
    }
}
