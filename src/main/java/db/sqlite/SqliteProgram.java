package db.sqlite;

import java.io.Closeable;

/**
 * Binds values to SQL parameters by index. It is Closeable.
 */
public interface SqliteProgram extends Closeable {
    void bindBlob(int index, byte[] value);

    void bindDouble(int index, double value);

    void bindLong(int index, long value);

    void bindNull(int index);

    void bindString(int index, String value);
}
