/*
 * Concrete Room database for a single Message table. createOpenHelper wires a version 1
 * RoomOpenHelper delegate that creates, drops, validates and opens the schema, and the resulting
 * helper comes from the configured factory. The invalidation tracker watches only Message, and
 * clearAllTables empties it. getMessageDao lazily builds a single shared MessageDaoImpl under
 * double-checked locking. No auto migrations or specs are declared, and the DAO's required
 * converters are reported under its class.
 */
package com.dalrifen.hellochat.db.room;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import app.message.MessageDao;
import app.message.MessageDaoImpl;

public final class AppDatabase_Impl extends AppDatabase {
    /**
     * Volatile so that a thread which sees a non-null value sees a fully built DAO; it is only
     * written inside the synchronized block.
     */
    public volatile MessageDao _messageDao;

    // Builds the SQLite open helper with schema creation, callbacks and validation.
    @Override
    public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // The first hash string equals the identity_hash written into room_master_table, and Room
        // refuses to open a database whose stored hash differs.
        final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
            // Creates all tables.
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // Column types and NOT NULL flags must match the TableInfo columns in
                // onValidateSchema exactly, or validation fails on every open.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `Message` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `uid` INTEGER NOT NULL, `content` TEXT, `ts` INTEGER NOT NULL, `app_id` TEXT, `is_fail` INTEGER NOT NULL, `type` INTEGER NOT NULL, `image_uri` TEXT NOT NULL)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Stores the identity hash in a fixed row so that later opens can compare it.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '438e4613fd985f6441725345f4214055')");
            }

            // Drops all tables and notifies the registered callbacks.
            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("DROP TABLE IF EXISTS `Message`");
                // mCallbacks is null when no callbacks were registered, hence the check before
                // looping.
                List<? extends RoomDatabase.Callback> _callbacks = AppDatabase_Impl.this.mCallbacks;
                if (_callbacks != null) {
                    for (int _i = 0, _size = _callbacks.size(); _i < _size; _i++) {
                        _callbacks.get(_i).onDestructiveMigration(_db);
                    }
                }
            }

            // Notifies the registered callbacks that the database was created.
            @Override
            public void onCreate(SupportSQLiteDatabase _db) {
                List<? extends RoomDatabase.Callback> _callbacks = AppDatabase_Impl.this.mCallbacks;
                if (_callbacks != null) {
                    for (int _i = 0, _size = _callbacks.size(); _i < _size; _i++) {
                        _callbacks.get(_i).onCreate(_db);
                    }
                }
            }

            // Stores the opened database and notifies the registered callbacks.
            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // The connection is stored and the invalidation tracker initialised before
                // callbacks run, so onOpen callbacks see an open, tracked database.
                AppDatabase_Impl.this.mDatabase = _db;
                AppDatabase_Impl.this.internalInitInvalidationTracker(_db);
                List<? extends RoomDatabase.Callback> _callbacks = AppDatabase_Impl.this.mCallbacks;
                if (_callbacks != null) {
                    for (int _i = 0, _size = _callbacks.size(); _i < _size; _i++) {
                        _callbacks.get(_i).onOpen(_db);
                    }
                }
            }

            // Nothing to restore after migration.
            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {

            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
                // Removes full-text-search sync triggers before any migration runs.
                DBUtil.dropFtsSyncTriggers(_db);
            }

            // Checks that the existing Message table matches the expected schema.
            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                // Arguments are name, type, notNull, primary key position, default value and
                // origin; id is the only column with notNull false and position 1.
                final HashMap<String, TableInfo.Column> _columnsMessage = new HashMap<>(8);
                _columnsMessage.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, 1));
                _columnsMessage.put("uid", new TableInfo.Column("uid", "INTEGER", true, 0, null, 1));
                _columnsMessage.put("content", new TableInfo.Column("content", "TEXT", false, 0, null, 1));
                _columnsMessage.put("ts", new TableInfo.Column("ts", "INTEGER", true, 0, null, 1));
                _columnsMessage.put("app_id", new TableInfo.Column("app_id", "TEXT", false, 0, null, 1));
                _columnsMessage.put("is_fail", new TableInfo.Column("is_fail", "INTEGER", true, 0, null, 1));
                _columnsMessage.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, 1));
                _columnsMessage.put("image_uri", new TableInfo.Column("image_uri", "TEXT", true, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysMessage = new HashSet<>(0);
                final HashSet<TableInfo.Index> _indicesMessage = new HashSet<>(0);
                final TableInfo _infoMessage = new TableInfo("Message", _columnsMessage, _foreignKeysMessage, _indicesMessage);
                // Reads the live schema, and equals compares columns, foreign keys and indices.
                final TableInfo _existingMessage = TableInfo.read(_db, "Message");
                if (!_infoMessage.equals(_existingMessage)) {
                    // Returning false makes Room fail the open, and the message prints the
                    // expected and found schemas for diagnosis.
                    return new RoomOpenHelper.ValidationResult(false, "Message(com.dalrifen.hellochat.db.room.Message).\n"
                            + " Expected:\n" + _infoMessage + "\n"
                            + " Found:\n" + _existingMessage);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "438e4613fd985f6441725345f4214055", "0f65903f1d8a26eadbd295763cfcddfb");
        // Database name and open callback come from the Room configuration.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
        return config.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    @Override
    public InvalidationTracker createInvalidationTracker() {
        // There are no shadow or view tables, so the tracker follows Message alone.
        final HashMap<String, String> _shadowTablesMap = new HashMap<>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "Message");
    }

    @Override
    public List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
        // No auto migrations are declared.
        return Arrays.asList(new Migration[0]);
    }

    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        return new HashSet<>();
    }

    @Override
    public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        final HashMap _typeConvertersMap = new HashMap<>();
        _typeConvertersMap.put(MessageDao.class, MessageDaoImpl.requiredConverters());
        return _typeConvertersMap;
    }

    @Override
    public void clearAllTables() {
        // false tells Room the cleared table has no foreign keys to defer.
        super.performClear(false, "Message");
    }

    @Override
    public MessageDao getMessageDao() {
        // Fast path without locking, and the second null check inside the lock keeps two threads
        // from each building a DAO.
        if (this._messageDao != null) {
            return this._messageDao;
        } else {
            synchronized(this) {
                if (this._messageDao == null) {
                    this._messageDao = new MessageDaoImpl(this);
                }

                return this._messageDao;
            }
        }
    }
}
