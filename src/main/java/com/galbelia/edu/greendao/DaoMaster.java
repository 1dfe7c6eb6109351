/*
 * Opens the schema for greenDAO: OpenHelper creates the table in a new database, and a DaoMaster
 * built on that database registers the one DAO. Each newSession then builds its own
 * PolyvDownloadInfoDao from the shared config.
 */
package com.galbelia.edu.greendao;

import android.content.Context;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of the DAO schema (version 1), in the form greenDAO's generator gives.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Stored in the database file; opening a file with another version calls OpenHelper.onUpgrade.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        PolyvDownloadInfoDao.createTable(db, ifNotExists);
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // Registering the class builds the DaoConfig that DaoSession later clones.
        registerDaoClass(PolyvDownloadInfoDao.class);
    }

    public DaoSession newSession() {
        // With the Session scope, entities are cached by key inside the returned session only.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /** Creates the schema in a new database. */
    public static class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            createAllTables(db, false);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            // Version 1 is the only schema so far.
        }
    }
}
