/*
 * Entry point in the activity component; Hilt_PairingActivity casts its generated component to
 * this type and calls injectPairingActivity to fill the activity's injected fields.
 */
package app.mellatia.native_player.ui;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@GeneratedEntryPoint
@InstallIn(ActivityComponent.class)
@OriginatingElement(
    topLevelClass = PairingActivity.class
)
public interface PairingActivity_GeneratedInjector {

    void injectPairingActivity(PairingActivity activity);

}
