/*
 * Maps PolyvDownloadInfo to and from its table by column position. The Properties ordinals, the
 * CREATE TABLE column order, readEntity's cursor offsets and bindValues' indexes (ordinal plus
 * one) must stay in step, so adding a column means changing all four together. greenDAO calls
 * bindValues to fill insert and update statements, readEntity to build entities from query rows,
 * and updateKeyAfterInsert to hand the new row id back to the entity.
 */
package com.galbelia.edu.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.galbelia.edu.entitys.PolyvDownloadInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "POLYV_DOWNLOAD_INFO", in the form greenDAO's generator gives (written by hand, as no
 * build step runs the generator).
 */
public class PolyvDownloadInfoDao extends AbstractDao<PolyvDownloadInfo, Long> {

    public static final String TABLENAME = "POLYV_DOWNLOAD_INFO";

    /** Properties of entity PolyvDownloadInfo; can be used for QueryBuilder and for referencing column names. */
    public static class Properties {
        /**
         * "_id" is the INTEGER PRIMARY KEY, so it is SQLite's row id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Vid = new Property(1, String.class, "vid", false, "VID");
        public final static Property CourseId = new Property(2, String.class, "courseId", false, "COURSE_ID");
        public final static Property CourseName = new Property(3, String.class, "courseName", false, "COURSE_NAME");
        public final static Property SectionId = new Property(4, String.class, "sectionId", false, "SECTION_ID");
        public final static Property SectionName = new Property(5, String.class, "sectionName", false, "SECTION_NAME");
        public final static Property ImageUrl = new Property(6, String.class, "imageUrl", false, "IMAGE_URL");
        public final static Property Duration = new Property(7, String.class, "duration", false, "DURATION");
        /**
         * The long and int properties map to NOT NULL columns, and readEntity reads them without
         * null checks.
         */
        public final static Property Percent = new Property(8, long.class, "percent", false, "PERCENT");
        public final static Property Total = new Property(9, long.class, "total", false, "TOTAL");
        public final static Property Filesize = new Property(10, long.class, "filesize", false, "FILESIZE");
        public final static Property SectionSort = new Property(11, int.class, "sectionSort", false, "SECTION_SORT");
        public final static Property CourseSort = new Property(12, int.class, "courseSort", false, "COURSE_SORT");
        public final static Property Bitrate = new Property(13, int.class, "bitrate", false, "BITRATE");
    }

    public PolyvDownloadInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists false, creating over an existing table throws; OpenHelper passes false
        // only for a new database.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // This column order is also the order in greenDAO's generated SELECTs, which readEntity's
        // offsets assume.
        db.execSQL("CREATE TABLE " + constraint + "\"POLYV_DOWNLOAD_INFO\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"VID\" TEXT," + // 1: vid
                "\"COURSE_ID\" TEXT," + // 2: courseId
                "\"COURSE_NAME\" TEXT," + // 3: courseName
                "\"SECTION_ID\" TEXT," + // 4: sectionId
                "\"SECTION_NAME\" TEXT," + // 5: sectionName
                "\"IMAGE_URL\" TEXT," + // 6: imageUrl
                "\"DURATION\" TEXT," + // 7: duration
                "\"PERCENT\" INTEGER NOT NULL ," + // 8: percent
                "\"TOTAL\" INTEGER NOT NULL ," + // 9: total
                "\"FILESIZE\" INTEGER NOT NULL ," + // 10: filesize
                "\"SECTION_SORT\" INTEGER NOT NULL ," + // 11: sectionSort
                "\"COURSE_SORT\" INTEGER NOT NULL ," + // 12: courseSort
                "\"BITRATE\" INTEGER NOT NULL );"); // 13: bitrate
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PolyvDownloadInfo entity) {
        // Statements are reused across entities. Clearing first makes every parameter left unbound
        // NULL instead of the previous entity's value.
        stmt.clearBindings();
        bindValues(stmt, entity.getId(), entity);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, PolyvDownloadInfo entity) {
        // Wraps the Android statement so both overloads share the same binding code.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    private static void bindValues(DatabaseStatement stmt, Long id, PolyvDownloadInfo entity) {
        // A null id is left unbound, so the key is NULL and SQLite assigns the next row id.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // The order must match the columns VID through DURATION; null fields stay unbound and
        // store NULL.
        String[] texts = {entity.getVid(), entity.getCourseId(), entity.getCourseName(), entity.getSectionId(),
                entity.getSectionName(), entity.getImageUrl(), entity.getDuration()};
        for (int i = 0; i < texts.length; i++) {
            if (texts[i] != null) {
                // Index 1 holds the id, so element i goes to i + 2: vid to 2, and duration
                // (element 6) to 8.
                stmt.bindString(i + 2, texts[i]);
            }
        }
        // The primitive fields follow at indexes 9 to 14, and the int fields widen to long when
        // bound.
        stmt.bindLong(9, entity.getPercent());
        stmt.bindLong(10, entity.getTotal());
        stmt.bindLong(11, entity.getFilesize());
        stmt.bindLong(12, entity.getSectionSort());
        stmt.bindLong(13, entity.getCourseSort());
        stmt.bindLong(14, entity.getBitrate());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL key column reads as null, not 0.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public PolyvDownloadInfo readEntity(Cursor cursor, int offset) {
        PolyvDownloadInfo entity = new PolyvDownloadInfo();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, PolyvDownloadInfo entity, int offset) {
        // offset is where this entity's columns start in the row, so each column is read at offset
        // plus its ordinal. For a plain query it is 0.
        entity.setId(readKey(cursor, offset));
        entity.setVid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCourseId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCourseName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSectionId(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setSectionName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setImageUrl(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setDuration(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setPercent(cursor.getLong(offset + 8));
        entity.setTotal(cursor.getLong(offset + 9));
        entity.setFilesize(cursor.getLong(offset + 10));
        entity.setSectionSort(cursor.getInt(offset + 11));
        entity.setCourseSort(cursor.getInt(offset + 12));
        entity.setBitrate(cursor.getInt(offset + 13));
    }

    @Override
    protected final Long updateKeyAfterInsert(PolyvDownloadInfo entity, long rowId) {
        // rowId is SQLite's new row id, which equals _id because _id is the INTEGER PRIMARY KEY.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(PolyvDownloadInfo entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(PolyvDownloadInfo entity) {
        // save updates an entity that has a key and inserts one that does not.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // true lets update and save write changed entities back.
        return true;
    }
}
