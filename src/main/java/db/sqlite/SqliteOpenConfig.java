package db.sqlite;

import android.content.Context;

import openhelper.OpenHelperCallback;

/**
 * Settings for opening a database. All five fields are final and set once in the constructor.
 */
public final class SqliteOpenConfig {
    public final boolean allowDataLoss;
    public final OpenHelperCallback callback;
    public final Context context;
    public final String name;
    public final boolean useNoBackup;

    public SqliteOpenConfig(Context context, String name, OpenHelperCallback callback, boolean useNoBackup, boolean allowDataLoss) {
        this.context = context;
        this.name = name;
        this.callback = callback;
        this.useNoBackup = useNoBackup;
        this.allowDataLoss = allowDataLoss;
    }
}
