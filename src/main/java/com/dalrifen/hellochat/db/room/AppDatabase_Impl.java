package com.dalrifen.hellochat.db.room;

import g1.g_2;
import g1.p_2;
import g1.v_2;
import g1.y_2;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import m1.j_2;
import m1.k_2;
import u5.MessageDao;
import u5.MessageDao_Impl;

public final class AppDatabase_Impl extends AppDatabase {
    public volatile MessageDao _messageDao;

    // Builds the SQLite open helper with schema creation, callbacks and validation.
    @Override
    public k_2 h(g_2 config) {
        final y_2 _openCallback = new y_2(config, new y_2.b_2(1) {
            // Creates all tables.
            @Override
            public void a(j_2 _db) {
                // image_uri is NOT NULL, unlike content and app_id, so writers must always supply
                // it.
                _db.q("CREATE TABLE IF NOT EXISTS `Message` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `uid` INTEGER NOT NULL, `content` TEXT, `ts` INTEGER NOT NULL, `app_id` TEXT, `is_fail` INTEGER NOT NULL, `type` INTEGER NOT NULL, `image_uri` TEXT NOT NULL)");
                _db.q("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // The identity hash must match the one passed to the open helper; a schema change
                // without updating both fails validation at open.
                _db.q("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '438e4613fd985f6441725345f4214055')");
            }

            // Drops all tables and notifies the registered callbacks.
            @Override
            public void b(j_2 _db) {
                _db.q("DROP TABLE IF EXISTS `Message`");
                List<v_2.b_2> _callbacks = AppDatabase_Impl.this.h;
                if (_callbacks != null) {
                    for (int _i = 0, _size = _callbacks.size(); _i < _size; _i++) {
                        _callbacks.get(_i).b(_db);
                    }
                }
            }

            // Notifies the registered callbacks that the database was created.
            @Override
            public void c(j_2 _db) {
                List<v_2.b_2> _callbacks = AppDatabase_Impl.this.h;
                if (_callbacks != null) {
                    for (int _i = 0, _size = _callbacks.size(); _i < _size; _i++) {
                        _callbacks.get(_i).a(_db);
                    }
                }
            }

            // Stores the opened database and notifies the registered callbacks.
            @Override
            public void d(j_2 _db) {
                // The database must be stored before the callbacks run so they can reach it.
                AppDatabase_Impl.this.a = _db;
                AppDatabase_Impl.this.x(_db);
                List<v_2.b_2> _callbacks = AppDatabase_Impl.this.h;
                if (_callbacks != null) {
                    for (int _i = 0, _size = _callbacks.size(); _i < _size; _i++) {
                        _callbacks.get(_i).c(_db);
                    }
                }
            }

            @Override
            public void e(j_2 _db) {

            }

            @Override
            public void f(j_2 _db) {
                k1.b_2.a(_db);
            }

            // Checks that the existing Message table matches the expected schema.
            @Override
            public y_2.c_2 g(j_2 _db) {
                // This column list must stay in step with the CREATE statement above; any
                // difference in type, nullability or key makes validation fail.
                final HashMap<String, k1.d_2.a_2> _columnsMessage = new HashMap<>(8);
                _columnsMessage.put("id", new k1.d_2.a_2("id", "INTEGER", false, 1, null, 1));
                _columnsMessage.put("uid", new k1.d_2.a_2("uid", "INTEGER", true, 0, null, 1));
                _columnsMessage.put("content", new k1.d_2.a_2("content", "TEXT", false, 0, null, 1));
                _columnsMessage.put("ts", new k1.d_2.a_2("ts", "INTEGER", true, 0, null, 1));
                _columnsMessage.put("app_id", new k1.d_2.a_2("app_id", "TEXT", false, 0, null, 1));
                _columnsMessage.put("is_fail", new k1.d_2.a_2("is_fail", "INTEGER", true, 0, null, 1));
                _columnsMessage.put("type", new k1.d_2.a_2("type", "INTEGER", true, 0, null, 1));
                _columnsMessage.put("image_uri", new k1.d_2.a_2("image_uri", "TEXT", true, 0, null, 1));
                final HashSet<k1.d_2.c_2> _foreignKeysMessage = new HashSet<>(0);
                final HashSet<k1.d_2.e_2> _indicesMessage = new HashSet<>(0);
                final k1.d_2 _infoMessage = new k1.d_2("Message", _columnsMessage, _foreignKeysMessage, _indicesMessage);
                final k1.d_2 _existingMessage = k1.d_2.a(_db, "Message");
                // A mismatch is reported with both the expected and found schema instead of
                // opening a table of the wrong shape.
                if (!_infoMessage.equals(_existingMessage)) {
                    return new y_2.c_2(false, "Message(com.dalrifen.hellochat.db.room.Message).\n"
                            + " Expected:\n" + _infoMessage + "\n"
                            + " Found:\n" + _existingMessage);
                }
                return new y_2.c_2(true, null);
            }
        }, "438e4613fd985f6441725345f4214055", "0f65903f1d8a26eadbd295763cfcddfb");
        final k_2.b_2 _sqliteConfig = k_2.b_2.a(config.a).c(config.b).b(_openCallback).a();
        return config.c.a(_sqliteConfig);
    }

    @Override
    public p_2 g() {
        final HashMap<String, String> _shadowTablesMap = new HashMap<>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<>(0);
        return new p_2(this, _shadowTablesMap, _viewTables, "Message");
    }

    @Override
    public List<h1.a_2> j(Map<Class<Object>, Object> autoMigrationSpecs) {
        // No automatic migrations are registered.
        return Arrays.asList(new h1.a_2[0]);
    }

    @Override
    public Set<Class<Object>> p() {
        return new HashSet<>();
    }

    @Override
    public Map<Class<?>, List<Class<?>>> q() {
        final HashMap _typeConvertersMap = new HashMap<>();
        _typeConvertersMap.put(MessageDao.class, MessageDao_Impl.getRequiredConverters());
        return _typeConvertersMap;
    }

    @Override
    public MessageDao getMessageDao() {
        // Double-checked lazy creation; the field is volatile so a DAO built in one thread is seen
        // fully built in another, and only one instance is ever created.
        if (this._messageDao != null) {
            return this._messageDao;
        } else {
            synchronized(this) {
                if (this._messageDao == null) {
                    this._messageDao = new MessageDao_Impl(this);
                }

                return this._messageDao;
            }
        }
    }
}
