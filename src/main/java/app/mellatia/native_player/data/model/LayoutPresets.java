/*
 * Maps a layout preset name to a fixed list of zone rectangles; the singleton holds no state, so
 * rects returns the same result for the same name.
 */
package app.mellatia.native_player.data.model;

import kotlin.collections.CollectionsKt;

import java.util.List;

public final class LayoutPresets {
   public static final LayoutPresets INSTANCE = new LayoutPresets();

   private LayoutPresets() {
   }

   // Each rect is {x, y, width, height} in percent; unknown presets get a 2x2 grid.
   public final List<float[]> rects(String preset) {
      // Switches on the hash and then confirms with equals; because the cases have no break, a
      // hash match whose string differs falls through the remaining checks to the grid, and a null
      // preset throws at hashCode.
      switch(preset.hashCode()) {
         case -2049812664:
            if (preset.equals("triple_left")) {
               // triple_left gives a left zone 60 wide at full height, then a right column 40 wide
               // split into top and bottom halves.
               return CollectionsKt.listOf(
                  new float[][]{new float[]{0.0F, 0.0F, 60.0F, 100.0F}, new float[]{60.0F, 0.0F, 40.0F, 50.0F}, new float[]{60.0F, 50.0F, 40.0F, 50.0F}}
               );
            }
         case -2001811325:
            if (preset.equals("split_h")) {
               return CollectionsKt.listOf(new float[][]{new float[]{0.0F, 0.0F, 100.0F, 50.0F}, new float[]{0.0F, 50.0F, 100.0F, 50.0F}});
            }
         case -2001811311:
            if (preset.equals("split_v")) {
               return CollectionsKt.listOf(new float[][]{new float[]{0.0F, 0.0F, 50.0F, 100.0F}, new float[]{50.0F, 0.0F, 50.0F, 100.0F}});
            }
      }

      // The fallback grid is four 50-by-50 quadrants, in the order top-left, top-right,
      // bottom-left, bottom-right.
      return CollectionsKt.listOf(
         new float[][]{new float[]{0.0F, 0.0F, 50.0F, 50.0F}, new float[]{50.0F, 0.0F, 50.0F, 50.0F}, new float[]{0.0F, 50.0F, 50.0F, 50.0F}, new float[]{50.0F, 50.0F, 50.0F, 50.0F}}
      );
   }
}
