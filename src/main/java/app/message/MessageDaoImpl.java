/*
 * Implements MessageDao with Room, against a Message table whose eight columns mirror Message's
 * fields. The write methods (insert, update, deleteById) each run in their own transaction on the
 * shared RoomDatabase, using statement objects built once in the constructor. The read methods
 * borrow a pooled RoomSQLiteQuery, map cursor rows to Message by looking up columns by name, and
 * close the cursor and release the query in finally blocks. getPagedMessagesByAppId instead hands
 * its query to a LimitOffsetPagingSource, which runs it page by page. Every method except the
 * paging one first asserts that it is not inside a suspending transaction.
 */
package app.message;

import android.database.Cursor;

import androidx.paging.PagingSource;

import androidx.room.RoomDatabase;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.SharedSQLiteStatement;
import androidx.room.RoomSQLiteQuery;

import androidx.room.paging.LimitOffsetPagingSource;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import androidx.sqlite.db.SupportSQLiteStatement;

public final class MessageDaoImpl implements MessageDao {
    /**
     * Shared by every method for transactions and queries. It is also passed to the paging source,
     * which uses it to run and observe the query.
     */
    public final RoomDatabase database;

    /**
     * Builds and binds the INSERT statement once; insert() reuses it inside its transaction.
     */
    public final EntityInsertionAdapter<Message> insertionAdapter;

    /**
     * Binds nine parameters: the eight column values, plus the id again for the WHERE clause.
     */
    public final EntityDeletionOrUpdateAdapter<Message> updateAdapter;

    /**
     * A reusable compiled DELETE. Each acquire must be matched by a release, as deleteById does in
     * its finally block.
     */
    public final SharedSQLiteStatement deleteByIdStatement;

    public final SharedSQLiteStatement deleteByAppIdStatement;

    public MessageDaoImpl(final RoomDatabase database) {
        this.database = database;
        insertionAdapter = new EntityInsertionAdapter<Message>(database) {
            @Override
            public String createQuery() {
                // With OR ABORT, a row whose id already exists makes the statement throw and backs
                // out that statement's changes; the existing row is not replaced.
                return "INSERT OR ABORT INTO `Message` (`id`,`uid`,`content`,`ts`,`app_id`,`is_fail`,`type`,`image_uri`) VALUES (?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(final SupportSQLiteStatement statement,
                    final Message entity) {
                // Placeholders 1 to 8 follow the column order in the query above. A null id binds
                // SQL NULL. A Message built with mask bit 1 set carries id 0 instead, and 0 is
                // bound as a literal value.
                if (entity.getMessageId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindLong(1, entity.getMessageId());
                }
                statement.bindLong(2, entity.getUid());
                if (entity.getContent() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.getContent());
                }
                statement.bindLong(4, entity.getTimestamp());
                if (entity.getAppId() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, entity.getAppId());
                }
                // is_fail is stored as 1 or 0. The readers below turn any nonzero value back into
                // true.
                final int _tmp = entity.isFailed() ? 1 : 0;
                statement.bindLong(6, _tmp);
                statement.bindLong(7, entity.getType());
                if (entity.getImageUri() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, entity.getImageUri());
                }
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<Message>(database) {
            @Override
            public String createQuery() {
                // The SET clause also writes the id column. Placeholder 9 binds the same id for
                // the WHERE clause, so the matched row keeps its id.
                return "UPDATE OR ABORT `Message` SET `id` = ?,`uid` = ?,`content` = ?,`ts` = ?,`app_id` = ?,`is_fail` = ?,`type` = ?,`image_uri` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(final SupportSQLiteStatement statement,
                    final Message entity) {
                if (entity.getMessageId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindLong(1, entity.getMessageId());
                }
                statement.bindLong(2, entity.getUid());
                if (entity.getContent() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.getContent());
                }
                statement.bindLong(4, entity.getTimestamp());
                if (entity.getAppId() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, entity.getAppId());
                }
                final int _tmp = entity.isFailed() ? 1 : 0;
                statement.bindLong(6, _tmp);
                statement.bindLong(7, entity.getType());
                if (entity.getImageUri() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, entity.getImageUri());
                }
                // A null id binds NULL here. Because id = NULL is never true in SQL, such a
                // message updates no row.
                if (entity.getMessageId() == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindLong(9, entity.getMessageId());
                }
            }
        };
        this.deleteByIdStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM Message WHERE id = ?";
                return _query;
            }
        };
        this.deleteByAppIdStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM Message WHERE app_id = ?";
                return _query;
            }
        };
    }

    /**
     * Returns an empty list: every column maps directly to a long, int or String, with the boolean
     * stored as an int.
     */
    public static List<Class<?>> requiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public long insert(final Message message) {
        // Rejects a call made from within a suspending transaction on this database.
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // Returns the new row's id. A conflicting id throws instead, and endTransaction in the
            // finally block then ends the transaction without committing it.
            final long _result = this.insertionAdapter.insertAndReturnId(message);
            // Without this call, endTransaction rolls the insert back.
            this.database.setTransactionSuccessful();
            return _result;
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public Message getMessageById(final long id) {
        // Borrows a pooled query with one argument slot. release() in the finally block returns it
        // to the pool, so the query must not be used after this method returns.
        final RoomSQLiteQuery _sql = RoomSQLiteQuery.acquire("SELECT * FROM Message WHERE id = ? LIMIT 1", 1);
        int _argIndex = 1;
        _sql.bindLong(_argIndex, id);
        this.database.assertNotSuspendingTransaction();
        // false keeps the live cursor instead of copying its rows, and no cancellation signal is
        // passed.
        final Cursor _cursor = DBUtil.query(this.database, _sql, false, null);
        try {
            // Columns are found by name, so a column missing from the result throws before any row
            // is read.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
            final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
            final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "ts");
            final int _cursorIndexOfAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "app_id");
            final int _cursorIndexOfFailed = CursorUtil.getColumnIndexOrThrow(_cursor, "is_fail");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfImageUri = CursorUtil.getColumnIndexOrThrow(_cursor, "image_uri");
            final Message _result;
            // Returns null when no row matches; LIMIT 1 means at most one row is read. Example:
            // asking for an id that is not stored returns null, not an exception.
            if (_cursor.moveToFirst()) {
                final Long _tmpId;
                // Each nullable column is checked with isNull first, because getLong and getString
                // cannot return a Java null for SQL NULL.
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _tmpId = null;
                } else {
                    _tmpId = _cursor.getLong(_cursorIndexOfId);
                }
                final int _tmpUid;
                _tmpUid = _cursor.getInt(_cursorIndexOfUid);
                final String _tmpContent;
                if (_cursor.isNull(_cursorIndexOfContent)) {
                    _tmpContent = null;
                } else {
                    _tmpContent = _cursor.getString(_cursorIndexOfContent);
                }
                final long _tmpTimestamp;
                _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                final String _tmpAppId;
                if (_cursor.isNull(_cursorIndexOfAppId)) {
                    _tmpAppId = null;
                } else {
                    _tmpAppId = _cursor.getString(_cursorIndexOfAppId);
                }
                final boolean _tmpFailed;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfFailed);
                _tmpFailed = _tmp != 0;
                final int _tmpType;
                _tmpType = _cursor.getInt(_cursorIndexOfType);
                final String _tmpImageUri;
                if (_cursor.isNull(_cursorIndexOfImageUri)) {
                    _tmpImageUri = null;
                } else {
                    _tmpImageUri = _cursor.getString(_cursorIndexOfImageUri);
                }
                _result = new Message(_tmpId, _tmpUid, _tmpContent, _tmpTimestamp, _tmpAppId, _tmpFailed, _tmpType, _tmpImageUri);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // The cursor is closed and then the query released, whether a row was found, none was
            // found, or an exception was thrown.
            _cursor.close();
            _sql.release();
        }
    }

    @Override
    public List<Message> getMessagesByAppId(final String appId) {
        // Returns at most two rows, highest id first. Example: ids 5, 7 and 9 under one appId give
        // [9, 7]. A null appId binds NULL, and app_id = NULL matches nothing, so the result is an
        // empty list.
        final RoomSQLiteQuery _sql = RoomSQLiteQuery.acquire("SELECT * FROM Message WHERE app_id = ? ORDER BY id DESC LIMIT 2", 1);
        int _argIndex = 1;
        if (appId == null) {
            _sql.bindNull(_argIndex);
        } else {
            _sql.bindString(_argIndex, appId);
        }
        this.database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.database, _sql, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
            final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
            final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "ts");
            final int _cursorIndexOfAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "app_id");
            final int _cursorIndexOfFailed = CursorUtil.getColumnIndexOrThrow(_cursor, "is_fail");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfImageUri = CursorUtil.getColumnIndexOrThrow(_cursor, "image_uri");
            // Presized to the row count, which LIMIT 2 keeps at two or fewer.
            final List<Message> _result = new ArrayList<Message>(_cursor.getCount());
            // moveToNext starts before the first row, so every row, including the first, is
            // mapped. An empty cursor gives an empty list, never null.
            while (_cursor.moveToNext()) {
                final Message _item;
                final Long _tmpId;
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _tmpId = null;
                } else {
                    _tmpId = _cursor.getLong(_cursorIndexOfId);
                }
                final int _tmpUid;
                _tmpUid = _cursor.getInt(_cursorIndexOfUid);
                final String _tmpContent;
                if (_cursor.isNull(_cursorIndexOfContent)) {
                    _tmpContent = null;
                } else {
                    _tmpContent = _cursor.getString(_cursorIndexOfContent);
                }
                final long _tmpTimestamp;
                _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                final String _tmpAppId;
                if (_cursor.isNull(_cursorIndexOfAppId)) {
                    _tmpAppId = null;
                } else {
                    _tmpAppId = _cursor.getString(_cursorIndexOfAppId);
                }
                final boolean _tmpFailed;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfFailed);
                _tmpFailed = _tmp != 0;
                final int _tmpType;
                _tmpType = _cursor.getInt(_cursorIndexOfType);
                final String _tmpImageUri;
                if (_cursor.isNull(_cursorIndexOfImageUri)) {
                    _tmpImageUri = null;
                } else {
                    _tmpImageUri = _cursor.getString(_cursorIndexOfImageUri);
                }
                _item = new Message(_tmpId, _tmpUid, _tmpContent, _tmpTimestamp, _tmpAppId, _tmpFailed, _tmpType, _tmpImageUri);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _sql.release();
        }
    }

    @Override
    public PagingSource<Integer, Message> getPagedMessagesByAppId(final String appId) {
        // This query has no LIMIT. The paging source adds its own limit and offset for each page,
        // and ORDER BY id DESC makes pages run from newest to oldest.
        final RoomSQLiteQuery _sql = RoomSQLiteQuery.acquire("SELECT * FROM Message WHERE app_id = ? ORDER BY id DESC", 1);
        int _argIndex = 1;
        if (appId == null) {
            _sql.bindNull(_argIndex);
        } else {
            _sql.bindString(_argIndex, appId);
        }
        // Passing the table name "Message" lets the source watch that table and invalidate itself
        // when it changes, so the pager loads fresh data.
        return new LimitOffsetPagingSource<Message>(_sql, this.database, "Message") {
            @Override
            public List<Message> convertRows(final Cursor cursor) {
                final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(cursor, "uid");
                final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(cursor, "content");
                final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(cursor, "ts");
                final int _cursorIndexOfAppId = CursorUtil.getColumnIndexOrThrow(cursor, "app_id");
                final int _cursorIndexOfFailed = CursorUtil.getColumnIndexOrThrow(cursor, "is_fail");
                final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(cursor, "type");
                final int _cursorIndexOfImageUri = CursorUtil.getColumnIndexOrThrow(cursor, "image_uri");
                final List<Message> _result = new ArrayList<Message>(cursor.getCount());
                while (cursor.moveToNext()) {
                    final Message _item;
                    final Long _tmpId;
                    if (cursor.isNull(_cursorIndexOfId)) {
                        _tmpId = null;
                    } else {
                        _tmpId = cursor.getLong(_cursorIndexOfId);
                    }
                    final int _tmpUid;
                    _tmpUid = cursor.getInt(_cursorIndexOfUid);
                    final String _tmpContent;
                    if (cursor.isNull(_cursorIndexOfContent)) {
                        _tmpContent = null;
                    } else {
                        _tmpContent = cursor.getString(_cursorIndexOfContent);
                    }
                    final long _tmpTimestamp;
                    _tmpTimestamp = cursor.getLong(_cursorIndexOfTimestamp);
                    final String _tmpAppId;
                    if (cursor.isNull(_cursorIndexOfAppId)) {
                        _tmpAppId = null;
                    } else {
                        _tmpAppId = cursor.getString(_cursorIndexOfAppId);
                    }
                    final boolean _tmpFailed;
                    final int _tmp;
                    _tmp = cursor.getInt(_cursorIndexOfFailed);
                    _tmpFailed = _tmp != 0;
                    final int _tmpType;
                    _tmpType = cursor.getInt(_cursorIndexOfType);
                    final String _tmpImageUri;
                    if (cursor.isNull(_cursorIndexOfImageUri)) {
                        _tmpImageUri = null;
                    } else {
                        _tmpImageUri = cursor.getString(_cursorIndexOfImageUri);
                    }
                    _item = new Message(_tmpId, _tmpUid, _tmpContent, _tmpTimestamp, _tmpAppId, _tmpFailed, _tmpType, _tmpImageUri);
                    _result.add(_item);
                }
                return _result;
            }
        };
    }

    @Override
    public void update(final Message message) {
        // Same assertion and transaction pattern as insert. Calling setTransactionSuccessful
        // before endTransaction is what commits the update.
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // handle's count of changed rows is discarded, so updating a message whose id matches
            // no row finishes without error.
            this.updateAdapter.handle(message);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void deleteById(final long messageId) {
        this.database.assertNotSuspendingTransaction();
        // The statement is acquired before the transaction starts and released in the finally
        // block after endTransaction, so it is returned even when the delete throws.
        final SupportSQLiteStatement _stmt = this.deleteByIdStatement.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, messageId);
        this.database.beginTransaction();
        try {
            // Deleting an id that does not exist affects zero rows, and that result is not
            // reported.
            _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.deleteByIdStatement.release(_stmt);
        }
    }
}
