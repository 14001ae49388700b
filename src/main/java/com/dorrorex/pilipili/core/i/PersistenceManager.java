/*
 * Stores text under a caller tag. Each text is written as a file in the app cache directory, named
 * by a random UUID. A SQLite table "files" in cache.db maps each tag to its UUID, byte size and
 * write time. pushText and pullTextByTag both resolve the tag through findUuidByTag. pushText then
 * rewrites the file and inserts or updates the row. pullTextByTag reads the file back into a
 * CacheResult. The database opened in the constructor stays open until close.
 */
package com.dorrorex.pilipili.core.i;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorrorex.pilipili.core.Logger;
import com.dorrorex.pilipili.core.j.IoUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.UUID;

public class PersistenceManager {
    public static final String TAG = "PersistenceManager";
    private static final String DB_NAME = "cache.db";
    private long size = 0;
    private SQLiteDatabase database;
    private String cacheDir;
    private String createTableSql = "CREATE TABLE IF NOT EXISTS files" +
            "(uuid text primary key," +
            "tag text," +
            "size long," +
            "createtime datetime not null);";

    public PersistenceManager(Context context) {
        // The trailing "/" lets file paths be built as cacheDir + uuid or cacheDir + DB_NAME.
        cacheDir = context.getCacheDir().getAbsolutePath() + "/";
        File databaseFile = new File(cacheDir + DB_NAME);
        Logger.logVerbose(TAG, "init database");
        // Only a newly created database file gets CREATE TABLE; an existing file is opened as is.
        if (databaseFile.exists()) {
            database = SQLiteDatabase.openOrCreateDatabase(databaseFile, null);
        } else {
            Logger.logVerbose(TAG, "database not exist, now create it");
            database = SQLiteDatabase.openOrCreateDatabase(databaseFile, null);
            Logger.logVerbose(TAG, "create table");
            database.execSQL(createTableSql);
        }
    }

    public boolean pushText(String tag, String content) {
        boolean isSuccess = false;
        Logger.logVerbose(TAG, "call persistenceManager.pushText");
        boolean isUpdate = false;
        // A known tag keeps its UUID, so its row keeps naming the same file. The old file is
        // deleted, then written again under that same name.
        String uuid = findUuidByTag(tag);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
        } else {
            isUpdate = true;
            File f = new File(cacheDir + uuid);
            if (f.exists()) {
                f.delete();
            }
        }
        File cachedFile = new File(cacheDir + uuid);
        Logger.logVerbose(TAG, "create cache file: " + cachedFile.getAbsolutePath());
        try {
            Logger.logVerbose(TAG, "begin writing cache file");
            FileOutputStream fileStream = new FileOutputStream(cachedFile);
            try {
                // Text is stored as UTF-8 bytes. readStream decodes with the platform default
                // charset, which on Android is also UTF-8.
                fileStream.write(content.getBytes("utf-8"));
            } finally {
                fileStream.close();
            }
            Logger.logVerbose(TAG, "end writing cache file, size: " + cachedFile.length());
            // Size is the written byte length, so "héllo" records 6. An update refreshes size and
            // time and leaves the tag unchanged.
            if (isUpdate) {
                database.execSQL("update files set createtime=datetime('now', 'localtime'),size= ? where uuid= ? ;", new String[]{String.valueOf(cachedFile.length()), uuid});
            } else {
                database.execSQL("insert into files (uuid,tag,size,createtime) values(?,?,?,datetime('now', 'localtime'));", new String[]{uuid, tag, String.valueOf(cachedFile.length())});
            }
            Logger.logVerbose(TAG, "update database succeed");
            isSuccess = true;
        } catch (FileNotFoundException e) {
            Logger.logWarn(TAG, e.toString());
        } catch (UnsupportedEncodingException e) {
            Logger.logWarn(TAG, e.toString());
        } catch (IOException e) {
            Logger.logWarn(TAG, e.toString());
        }
        return isSuccess;
    }

    /**
     * Returns the UUID of the first row with this tag, or null if there is none. Column 0 of
     * "select *" is uuid because it is the first column in createTableSql. The finally block
     * closes the cursor even on the early return.
     */
    private String findUuidByTag(String tag) {
        String uuid = null;
        Logger.logVerbose(TAG, "find uuid by tag");
        Cursor cursor=null;
        try {
            cursor = database.rawQuery("select * from files where tag= ? ;", new String[]{tag});
            if (cursor.moveToNext()) {
                uuid = cursor.getString(0);
                Logger.logVerbose(TAG, "uuid is " + uuid);
                return uuid;
            }
            Logger.logVerbose(TAG, "this tag is not exist in database");
        } finally {
            IoUtils.closeQuietly(cursor);
        }

        return uuid;
    }

    /**
     * Copies the stream in 1024-byte chunks until read returns -1, then decodes all bytes at once.
     * The stream is closed even when a read throws.
     */
    private String readStream(InputStream stream) throws IOException {
        try {
            String content = null;

            byte[] buf = new byte[1024];
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            do {
                int len = stream.read(buf, 0, buf.length);
                if (len == -1) break;
                buffer.write(buf, 0, len);
            } while (true);

            buffer.close();
            content = new String(buffer.toByteArray());
            return content;
        } finally {
            stream.close();
        }
    }

    /**
     * success stays false if the tag is unknown, its file is missing, or reading throws. Read
     * exceptions are swallowed, so callers only see the flag.
     */
    public CacheResult pullTextByTag(String tag) {
        Logger.logVerbose(TAG, "call persistenceManager.pullTextByTag");
        CacheResult result = new CacheResult();
        String uuid = findUuidByTag(tag);
        if (uuid != null) {
            File f = new File(cacheDir + uuid);
            if (f.exists()) {
                try {
                    Logger.logVerbose(TAG, "begin reading cached file");
                    FileInputStream fin = new FileInputStream(f);
                    String content = readStream(fin);
                    result.success = true;
                    result.content = content;
                    Logger.logVerbose(TAG, "end reading cached file");
                } catch (FileNotFoundException ignored) {
                } catch (IOException ignored) {
                }
            } else {
                Logger.logVerbose(TAG, "file not exist, this a bad data. maybe database is broken.");
            }
        }

        return result;
    }

    public long getSize() {
        return size;
    }

    public boolean isAvailable() {
        return true;
    }

    /**
     * Closes the database opened in the constructor. pushText and pullTextByTag both query it, so
     * they belong before this call.
     */
    public void close() {
        database.close();
    }
}
