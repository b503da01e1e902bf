package android.support.v4.media.session;

/**
 * The shared helpers that the shrinker outlined from the app's data classes (not a support-library
 * class): one hashCode step (acc + hash(v)) * m per field type, and the last append of toString.
 */
public final class a {
    private a() {
    }

    public static int e(int v, int acc, int m) {
        return (acc + Integer.hashCode(v)) * m;
    }

    public static int g(long v, int acc, int m) {
        return (acc + Long.hashCode(v)) * m;
    }

    public static int h(Object v, int acc, int m) {
        return (acc + v.hashCode()) * m;
    }

    public static int i(boolean v, int acc, int m) {
        return (acc + Boolean.hashCode(v)) * m;
    }

    public static String n(StringBuilder sb, long v, String end) {
        return sb.append(v).append(end).toString();
    }

    public static String o(StringBuilder sb, String v, String end) {
        return sb.append(v).append(end).toString();
    }
}
