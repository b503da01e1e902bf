package app.runtime;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import kotlin.jvm.internal.Intrinsics;

// Directions 17, 33, 66 and 130 are View.FOCUS_LEFT, FOCUS_UP, FOCUS_RIGHT and FOCUS_DOWN.
public abstract class ViewUtils {
    public static boolean suppressLayoutSupported = true;

    // Whether the first rect is a better focus target than the second one when moving from source in the given direction.
    public static boolean isBetterFocusCandidate(int direction, Rect source, Rect first, Rect second) {
        boolean firstOverlaps = overlapsInDirection(direction, source, first);
        boolean secondOverlaps = overlapsInDirection(direction, source, second);
        if (!secondOverlaps && firstOverlaps) {
            if (direction != 17) {
                if (direction != 33) {
                    if (direction != 66) {
                        if (direction != 130) {
                            throw new IllegalArgumentException("direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.");
                        }
                        // Second still starts before the source's leading edge, so it is not fully
                        // ahead and the in-beam first wins outright.
                        if (source.bottom > second.top) {
                            return true;
                        }
                    } else if (source.right > second.left) {
                        return true;
                    }
                } else if (source.top < second.bottom) {
                    return true;
                }
            } else if (source.left < second.right) {
                return true;
            }
            // Left and right always prefer the in-beam rect. Up and down prefer it only if its gap
            // beats the distance to second's far edge: moving down from bottom 100, first at top
            // 130 (gap 30) beats a second ending at 150 (50) but not one ending at 120 (20).
            if (direction != 17 && direction != 66) {
                int gapInDirection = getGapInDirection(direction, source, first);
                int farEdge;
                int nearEdge;
                if (direction != 17) {
                    if (direction != 33) {
                        if (direction != 66) {
                            if (direction != 130) {
                                throw new IllegalArgumentException("direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.");
                            }
                            farEdge = second.bottom;
                            nearEdge = source.bottom;
                        } else {
                            farEdge = second.right;
                            nearEdge = source.right;
                        }
                    } else {
                        farEdge = source.top;
                        nearEdge = second.top;
                    }
                } else {
                    farEdge = source.left;
                    nearEdge = second.left;
                }
                // The floor of 1 lets a zero gap still win when second's far edge is level with
                // the source edge.
                return gapInDirection < Math.max(1, farEdge - nearEdge);
            }
            return true;
        }
        return false;
    }

    /**
     * Checks overlap across the movement axis: horizontal extents for up and down, vertical for
     * left and right. Comparisons are inclusive, so rects touching at an edge overlap.
     */
    public static boolean overlapsInDirection(int direction, Rect source, Rect dest) {
        boolean overlaps = false;
        if (direction != 17 && direction != 66) {
            if (direction != 33 && direction != 130) {
                throw new IllegalArgumentException("direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.");
            }
            if (dest.right >= source.left && dest.left <= source.right) {
                overlaps = true;
            }
            return overlaps;
        }
        if (dest.bottom >= source.top && dest.top <= source.bottom) {
            overlaps = true;
        }
        return overlaps;
    }

    public static Bitmap drawableToBitmap(Drawable drawable, Bitmap.Config config, x2.h_2 size, x2.g_2 scale, boolean acceptAnySize) {
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            // The drawable's own bitmap is returned, not a new one, only when its config matches
            // (ARGB_8888 when config is null or c0 holds) and either any size is accepted or the
            // multiplier is exactly 1.0.
            if (bitmap.getConfig() == (config != null && !g5.j_2.c0(config) ? config : Bitmap.Config.ARGB_8888)) {
                if (acceptAnySize) {
                    return bitmap;
                }
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                x2.h_2 original = x2.h_2.c;
                if (t1.g0_2.n(width, height, Intrinsics.areEqual(size, original) ? bitmap.getWidth() : a3.f_2.f(size.a, scale),
                        Intrinsics.areEqual(size, original) ? bitmap.getHeight() : a3.f_2.f(size.b, scale), scale) == 1.0) {
                    return bitmap;
                }
            }
        }
        Drawable mutated = drawable.mutate();
        Bitmap.Config[] configs = a3.f_2.a;
        boolean isBitmapDrawable = mutated instanceof BitmapDrawable;
        BitmapDrawable heightSource = null;
        BitmapDrawable widthSource;
        if (isBitmapDrawable) {
            widthSource = (BitmapDrawable) mutated;
        } else {
            widthSource = null;
        }
        Bitmap widthBitmap;
        int width;
        if (widthSource != null && (widthBitmap = widthSource.getBitmap()) != null) {
            width = widthBitmap.getWidth();
        } else {
            width = mutated.getIntrinsicWidth();
        }
        // Sizes of zero or below, as reported by drawables without an intrinsic size, fall back to
        // 512 per axis.
        int height = 512;
        if (width <= 0) {
            width = 512;
        }
        if (isBitmapDrawable) {
            heightSource = (BitmapDrawable) mutated;
        }
        Bitmap heightBitmap;
        int intrinsicHeight;
        if (heightSource != null && (heightBitmap = heightSource.getBitmap()) != null) {
            intrinsicHeight = heightBitmap.getHeight();
        } else {
            intrinsicHeight = mutated.getIntrinsicHeight();
        }
        if (intrinsicHeight > 0) {
            height = intrinsicHeight;
        }
        x2.h_2 original = x2.h_2.c;
        double multiplier = t1.g0_2.n(width, height, Intrinsics.areEqual(size, original) ? width : a3.f_2.f(size.a, scale),
                Intrinsics.areEqual(size, original) ? height : a3.f_2.f(size.b, scale), scale);
        int targetWidth = g5.j_2.C0(width * multiplier);
        int targetHeight = g5.j_2.C0(multiplier * height);
        Bitmap result = Bitmap.createBitmap(targetWidth, targetHeight,
                config == null || g5.j_2.c0(config) ? Bitmap.Config.ARGB_8888 : config);
        Rect bounds = mutated.getBounds();
        int left = bounds.left;
        int top = bounds.top;
        int right = bounds.right;
        int bottom = bounds.bottom;
        // Bounds are changed only for this draw and then restored, so the caller's drawable keeps
        // its layout.
        mutated.setBounds(0, 0, targetWidth, targetHeight);
        mutated.draw(new Canvas(result));
        mutated.setBounds(left, top, right, bottom);
        return result;
    }

    /**
     * Dest is beyond only if it starts past source's leading edge and its trailing edge also lies
     * strictly further; a rect spanning the source on both sides is not.
     */
    public static boolean isBeyondRectInDirection(int direction, Rect source, Rect dest) {
        boolean beyond = false;
        if (direction == 17) {
            int sourceRight = source.right;
            int destRight = dest.right;
            return (sourceRight > destRight || source.left >= destRight) && source.left > dest.left;
        }
        if (direction == 33) {
            int sourceBottom = source.bottom;
            int destBottom = dest.bottom;
            return (sourceBottom > destBottom || source.top >= destBottom) && source.top > dest.top;
        }
        if (direction == 66) {
            int sourceLeft = source.left;
            int destLeft = dest.left;
            return (sourceLeft < destLeft || source.right <= destLeft) && source.right < dest.right;
        }
        if (direction != 130) {
            throw new IllegalArgumentException("direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.");
        }
        int sourceTop = source.top;
        int destTop = dest.top;
        if ((sourceTop < destTop || source.bottom <= destTop) && source.bottom < dest.bottom) {
            beyond = true;
        }
        return beyond;
    }

    /**
     * Gap from source's leading edge to dest's near edge, clamped to 0 on overlap: moving right
     * from right 100, dest left 140 gives 40 and 90 gives 0.
     */
    public static int getGapInDirection(int direction, Rect source, Rect dest) {
        int farEdge;
        int nearEdge;
        if (direction == 17) {
            farEdge = source.left;
            nearEdge = dest.right;
        } else if (direction == 33) {
            farEdge = source.top;
            nearEdge = dest.bottom;
        } else if (direction == 66) {
            farEdge = dest.left;
            nearEdge = source.right;
        } else {
            if (direction != 130) {
                throw new IllegalArgumentException("direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.");
            }
            farEdge = dest.top;
            nearEdge = source.bottom;
        }
        return Math.max(0, farEdge - nearEdge);
    }

    /**
     * Center distance across the movement axis; integer halving truncates, so left 0 and width 101
     * give center 50.
     */
    public static int getOrthogonalCenterDistance(int direction, Rect source, Rect dest) {
        int sourceCenter;
        int destStart;
        int destSize;
        if (direction != 17 && direction != 66) {
            if (direction != 33) {
                if (direction != 130) {
                    throw new IllegalArgumentException("direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.");
                }
            }
            sourceCenter = source.left + (source.width() / 2);
            destStart = dest.left;
            destSize = dest.width();
            return Math.abs(sourceCenter - (destStart + (destSize / 2)));
        }
        sourceCenter = source.top + (source.height() / 2);
        destStart = dest.top;
        destSize = dest.height();
        return Math.abs(sourceCenter - (destStart + (destSize / 2)));
    }

    public static void setLayoutSuppressed(ViewGroup viewGroup, boolean suppress) {
        // suppressLayout is public from API 29. Older versions try it, and a NoSuchMethodError
        // clears the flag, so later calls do nothing for the process lifetime.
        if (Build.VERSION.SDK_INT >= 29) {
            viewGroup.suppressLayout(suppress);
        } else if (suppressLayoutSupported) {
            try {
                viewGroup.suppressLayout(suppress);
            } catch (NoSuchMethodError e) {
                suppressLayoutSupported = false;
            }
        }
    }

    public void postIntCallback(int code) {
        // Handler.post queues for a later main-thread pass even when already called on the main
        // thread.
        new Handler(Looper.getMainLooper()).post(new c0.n_2(code, 0, this));
    }

    public void postTypefaceCallback(Typeface typeface) {
        new Handler(Looper.getMainLooper()).post(new h.p0_2(1, this, typeface));
    }

    public abstract void onPositionChanged(float x, float y, s3.u_2 target);

    public abstract void onIntCallback(int code);

    public abstract void onTypefaceLoaded(Typeface typeface);

    public abstract void onTypefaceLoadedStyled(Typeface typeface, boolean styled);
}
