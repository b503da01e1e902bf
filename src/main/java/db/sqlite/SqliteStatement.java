package db.sqlite;

/**
 * A compiled statement that is bound first, then run as an insert or an update/delete.
 */
public interface SqliteStatement extends SqliteProgram {
    long executeInsert();

    int executeUpdateDelete();
}
