package db.sqlite;

import androidx.room.z_2;

/**
 * A SQL string together with the step that binds its arguments.
 */
public interface SqliteQuery {
    void bindTo(z_2 program);

    String getSql();
}
