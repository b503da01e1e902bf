/*
 * Immutable holder of three website display options (refresh, zoom and fullscreen) with equality
 * by value.
 */
package app.playback;

public final class WebsiteOpts {
    public final int refresh;
    public final int zoom;
    public final boolean fullscreen;

    /**
     * No range checks: any int, including 0 or negatives, is stored as given.
     */
    public WebsiteOpts(int refresh, int zoom, boolean fullscreen) {
        this.refresh = refresh;
        this.zoom = zoom;
        this.fullscreen = fullscreen;
    }

    @Override // java.lang.Object
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof WebsiteOpts)) return false;
        final WebsiteOpts websiteOpts = (WebsiteOpts) other;
        // Two options are equal only when all three fields match; hashCode folds the same fields
        // with multiplier 31.
        if (refresh != websiteOpts.refresh) return false; else if (zoom != websiteOpts.zoom) return false; else if (fullscreen != websiteOpts.fullscreen) return false; else return true;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        int result = Integer.hashCode(refresh) * 31;
        result = (result + zoom) * 31;
        return Boolean.hashCode(fullscreen) + result;
    }

    @Override // java.lang.Object
    public final String toString() {
        return "WebsiteOpts(refresh=" + refresh + ", zoom=" + zoom + ", fullscreen=" + fullscreen + ")";
    }
}
