package app.sync;

/**
 * Helpers shared by the data classes' hashCode and toString: one hashCode step (acc + hash(v)) * m
 * per field type, and the last append of toString.
 */
public final class DataClassMethods {
    private DataClassMethods() {
    }

    public static int hashInt(int v, int acc, int m) {
        return (acc + Integer.hashCode(v)) * m;
    }

    public static int hashLong(long v, int acc, int m) {
        return (acc + Long.hashCode(v)) * m;
    }

    public static int hashObject(Object v, int acc, int m) {
        return (acc + v.hashCode()) * m;
    }

    public static int hashBoolean(boolean v, int acc, int m) {
        return (acc + Boolean.hashCode(v)) * m;
    }

    public static String appendLast(StringBuilder sb, long v, String end) {
        return sb.append(v).append(end).toString();
    }

    public static String appendLast(StringBuilder sb, String v, String end) {
        return sb.append(v).append(end).toString();
    }
}
