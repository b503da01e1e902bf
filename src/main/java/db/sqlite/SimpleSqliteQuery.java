package db.sqlite;

import androidx.room.z_2;

import com.google.crypto.tink.shaded.protobuf.i_2;

/**
 * A fixed SQL string plus optional positional arguments. The one-argument constructor leaves
 * bindArgs null.
 */
public final class SimpleSqliteQuery implements SqliteQuery {
    public final Object[] bindArgs;

    public final String query;

    public SimpleSqliteQuery(String query) {
        this(query, (Object[]) null);
    }

    @Override
    public void bindTo(z_2 program) {
        // bindArgs is handed over as stored, null included.
        i_2.a(program, this.bindArgs);
    }

    @Override
    public String getSql() {
        return this.query;
    }

    public SimpleSqliteQuery(String query, Object[] bindArgs) {
        this.query = query;
        this.bindArgs = bindArgs;
    }
}
