/*
 * Abstract Room database exposing one MessageDao accessor, implemented by AppDatabase_Impl.
 */
package com.dalrifen.hellochat.db.room;

import androidx.room.RoomDatabase;
import app.message.MessageDao;

public abstract class AppDatabase extends RoomDatabase {

    public abstract MessageDao getMessageDao();
}
