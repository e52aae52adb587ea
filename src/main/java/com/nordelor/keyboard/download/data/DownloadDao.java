/*
 * Keeps download tasks in one SQLite table, one row per task id, through a single shared helper.
 * The task methods are synchronized, so reads and writes from different threads run one at a time.
 * saveTask writes every field of a DownloadInfo, and read builds one back from the same columns,
 * so both must change together with the table.
 */
package com.nordelor.keyboard.download.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class DownloadDao extends SQLiteOpenHelper {

    private static final String DB_NAME = "download_tasks.db";
    private static final String TABLE = "tasks";

    private static volatile DownloadDao instance;

    /**
     * Double-checked locking: the volatile field lets the unlocked check see a fully built
     * instance.
     */
    public static DownloadDao getInstance(Context context) {
        if (instance == null) {
            synchronized (DownloadDao.class) {
                if (instance == null) {
                    // The application context keeps the helper from holding an activity or service
                    // alive.
                    instance = new DownloadDao(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private DownloadDao(Context context) {
        super(context, DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // id is the primary key, so at most one row exists per task.
        db.execSQL("CREATE TABLE " + TABLE + " (id TEXT PRIMARY KEY, url TEXT, real_url TEXT, dir_path TEXT,"
                + " file_name TEXT, temp_file_name TEXT, downloaded_size INTEGER, total_size INTEGER, downloading INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public synchronized List<DownloadInfo> getAllTasks() {
        List<DownloadInfo> list = new ArrayList<>();
        // No ordering is given, so the list comes in whatever order SQLite returns.
        Cursor cursor = getReadableDatabase().query(TABLE, null, null, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                list.add(read(cursor));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    public synchronized DownloadInfo getTask(String id) {
        if (id == null) {
            return null;
        }
        Cursor cursor = getReadableDatabase().query(TABLE, null, "id = ?", new String[]{id}, null, null, null);
        try {
            // Only the first row is read, and the primary key allows no more.
            return cursor.moveToFirst() ? read(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    public synchronized void saveTask(DownloadInfo info) {
        ContentValues values = new ContentValues();
        values.put("id", info.getId());
        values.put("url", info.getUrl());
        values.put("real_url", info.getRealUrl());
        values.put("dir_path", info.getDirPath());
        values.put("file_name", info.getFileName());
        values.put("temp_file_name", info.getTempFileName());
        values.put("downloaded_size", info.getDownloadedSize());
        values.put("total_size", info.getTotalSize());
        values.put("downloading", info.isDownloading() ? 1 : 0);
        // With CONFLICT_REPLACE a row with the same id is replaced, so this both adds new tasks
        // and updates saved ones.
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public synchronized void deleteTask(String id) {
        // Deleting an id that has no row changes nothing.
        getWritableDatabase().delete(TABLE, "id = ?", new String[]{id});
    }

    private static DownloadInfo read(Cursor cursor) {
        DownloadInfo info = new DownloadInfo();
        // getColumnIndexOrThrow throws IllegalArgumentException if a column is missing.
        info.setId(cursor.getString(cursor.getColumnIndexOrThrow("id")));
        info.setUrl(cursor.getString(cursor.getColumnIndexOrThrow("url")));
        info.setRealUrl(cursor.getString(cursor.getColumnIndexOrThrow("real_url")));
        info.setDirPath(cursor.getString(cursor.getColumnIndexOrThrow("dir_path")));
        info.setFileName(cursor.getString(cursor.getColumnIndexOrThrow("file_name")));
        info.setTempFileName(cursor.getString(cursor.getColumnIndexOrThrow("temp_file_name")));
        info.setDownloadedSize(cursor.getLong(cursor.getColumnIndexOrThrow("downloaded_size")));
        info.setTotalSize(cursor.getLong(cursor.getColumnIndexOrThrow("total_size")));
        // Stored as 1 or 0, since SQLite has no boolean type.
        info.setDownloading(cursor.getInt(cursor.getColumnIndexOrThrow("downloading")) != 0);
        return info;
    }
}
