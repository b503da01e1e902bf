/*
 * Method-less entry point tied to PlayerApp and installed in SingletonComponent; PlayerAppBase
 * casts the component to it.
 */
package app.di.component;

import app.mellatia.native_player.PlayerApp;

import dagger.hilt.InstallIn;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
  topLevelClass = PlayerApp.class
)
@InstallIn(SingletonComponent.class)
@GeneratedEntryPoint
public interface SingletonEntryPoint {
}
