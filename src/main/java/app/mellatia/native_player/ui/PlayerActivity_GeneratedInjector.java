/*
 * Entry point in the activity component; Hilt_PlayerActivity casts its generated component to this
 * interface and calls injectPlayerActivity to inject the activity's fields.
 */
package app.mellatia.native_player.ui;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@GeneratedEntryPoint
@InstallIn(ActivityComponent.class)
@OriginatingElement(
    topLevelClass = PlayerActivity.class
)
public interface PlayerActivity_GeneratedInjector {

    void injectPlayerActivity(PlayerActivity playerActivity);

}
