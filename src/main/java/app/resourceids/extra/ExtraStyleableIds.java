/*
 * Holds the attribute resource ids of one preference styleable, listed in ascending order.
 */
package app.resourceids.extra;

public abstract class ExtraStyleableIds {

    public static final int[] preferenceAttrs = new int[]{
        16842948, 16842987, 16842993, 2130969053, 2130969054, 2130969055, 2130969056,
        2130969057, 2130969210, 2130969518, 2130969589, 2130969600
    };
}
