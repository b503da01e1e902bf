/*
 * Passes the cached orientation string unchanged to applyOrientation.
 */
package app.mellatia.native_player.ui

fun PlayerActivity.applyCachedOrientation(cachedOrientation: String) {
                applyOrientation(cachedOrientation)
            }
