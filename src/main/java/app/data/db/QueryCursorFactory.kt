package app.data.db

import android.database.sqlite.SQLiteCursor
import android.database.sqlite.SQLiteCursorDriver
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteQuery

import androidx.room.z_2

import db.sqlite.SqliteQuery

/**
 * Creates cursors after handing the compiled query to [tracker].
 */
class QueryCursorFactory(
    private val tracker: SqliteQuery
) : (SQLiteDatabase?, SQLiteCursorDriver?, String?, SQLiteQuery?) -> SQLiteCursor {
    override fun invoke(
        db: SQLiteDatabase?,
        masterQuery: SQLiteCursorDriver?,
        editTable: String?,
        query: SQLiteQuery?
    ): SQLiteCursor {
        // query!! throws when query is null. The tracker receives the query on every call, before
        // the cursor is built.
        tracker.bindTo(z_2(query!!))
        return SQLiteCursor(masterQuery, editTable, query)
    }
}
