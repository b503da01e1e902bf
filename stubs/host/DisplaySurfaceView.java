package host;

import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.media.ImageReader;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Stand-in for the device's display surfaces: on a device each SurfaceView gets a surface from
 * the display, which Robolectric never creates. With this shadow each SurfaceView's holder has a
 * valid surface of the display's size from the start (an ImageReader's, which is valid here in
 * both graphics modes, unlike one made from a SurfaceTexture), so a video player drawing into it,
 * as the PlayerViews of activity_player.xml do, renders its frames. Nothing of them is shown on
 * screen.
 */
@Implements(SurfaceView.class)
public class DisplaySurfaceView extends ShadowSurfaceView {
    @RealObject private SurfaceView view;
    private ImageReader display;

    private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
        @Override
        public Surface getSurface() {
            if (display == null) {
                DisplayMetrics metrics = view.getResources().getDisplayMetrics();
                display = ImageReader.newInstance(metrics.widthPixels, metrics.heightPixels, PixelFormat.RGBA_8888, 2);
            }
            return display.getSurface();
        }

        @Override
        public Rect getSurfaceFrame() {
            return new Rect(0, 0, view.getWidth(), view.getHeight());
        }
    };

    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        return holder;
    }
}
