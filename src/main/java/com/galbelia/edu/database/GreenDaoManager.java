/*
 * A process-wide holder for one writable SQLite database of download rows: init opens it, and
 * later callers take the instance and use either a fresh greenDAO session or raw SQL.
 */
package com.galbelia.edu.database;

import android.content.Context;
import android.database.Cursor;

import com.galbelia.edu.entitys.PolyvDownloadInfo;
import com.galbelia.edu.greendao.DaoMaster;
import com.galbelia.edu.greendao.DaoSession;

import java.util.List;

/**
 * The download store. The app's start hands it the application context with init.
 */
public class GreenDaoManager {
    private static final String DB_NAME = "polyv_download.db";
    private static GreenDaoManager instance;
    private final DaoMaster daoMaster;

    private GreenDaoManager(Context context) {
        // getWritableDb opens the file, or creates it and runs OpenHelper.onCreate, on the thread
        // that calls init.
        daoMaster = new DaoMaster(new DaoMaster.OpenHelper(context, DB_NAME).getWritableDb());
    }

    public static synchronized void init(Context context) {
        // Calling init again opens another connection and replaces the instance.
        instance = new GreenDaoManager(context.getApplicationContext());
    }

    public static synchronized GreenDaoManager getInstance() {
        return instance;
    }

    public DaoSession getNewSession() {
        // Each call gives a new session with its own entity cache.
        return daoMaster.newSession();
    }

    /** The rows that the given clause ("where ...", "?" bound to args) selects. */
    public List<PolyvDownloadInfo> queryDownloadCourseSql(String where, String[] args) {
        return getNewSession().getPolyvDownloadInfoDao().queryRaw(where, args);
    }

    /** The single value that the given SQL selects, or null when there is none. */
    public String queryCourseAlreadyVideo(String sql) {
        try (Cursor cursor = daoMaster.getDatabase().rawQuery(sql, null)) {
            // Only the first column of the first row is read, and the cursor closes even if
            // reading throws.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }
}
