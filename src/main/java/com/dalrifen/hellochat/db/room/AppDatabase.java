package com.dalrifen.hellochat.db.room;

import g1.v_2;
import u5.MessageDao;

/**
 * Room database exposing the message table through its DAO.
 */
public abstract class AppDatabase extends v_2 {

    public abstract MessageDao getMessageDao();
}
