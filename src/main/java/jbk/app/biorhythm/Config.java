/*
 * SQLite store, file Config.db at schema version 120, with two tables: config holds the single
 * user's name and birth text in the row with _id 1, and flagData maps integer flag ids to integer
 * values. Each method opens the database, runs a select to choose between insert and update or to
 * read, then closes it, so nothing stays open between calls. The widget reads the user through
 * getUser, while LoadingActivity and JBUtil keep the review and launch-count flags here.
 */
package jbk.app.biorhythm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class Config extends SQLiteOpenHelper {
    public static int FLAG_REVIEW_END = 1;
    public static int FLAG_APP_EXCUTE_CNT = 2;

    public Config(Context context) {
        super(context, "Config.db", null, 120);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE config(_id INTEGER, name TEXT, birth TEXT);");
        db.execSQL("CREATE TABLE if not exists flagData(_id INTEGER, val INTEGER);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Inserts a row when none has id nFlag, otherwise updates every row with that id. synchronized
     * locks only this object, and the callers build a new Config each time.
     */
    public synchronized void setFlagData(int nFlag, int nVal) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values;
        Cursor cursor = db.rawQuery("SELECT * FROM flagData WHERE _id = '" + nFlag + "'", null);
        boolean empty = true;
        while (cursor.moveToNext()) {
            empty = false;
        }
        cursor.close();
        if (empty) {
            values = new ContentValues();
            values.put("_id", nFlag);
            values.put("val", nVal);
            db.insert("flagData", null, values);
        } else {
            values = new ContentValues();
            values.put("val", nVal);
            db.update("flagData", values, "_id =" + nFlag, null);
        }
        db.close();
    }

    /**
     * Returns the stored value for nFlag, or the nVal passed in when no row exists; if several
     * rows share the id, the last one read wins.
     */
    public synchronized int getFlagData(int nFlag, int nVal) {
        SQLiteDatabase db = getReadableDatabase();
        String strSQL = "SELECT * FROM flagData WHERE _id = '" + nFlag + "'";
        Cursor cursor = db.rawQuery(strSQL, null);
        while (cursor.moveToNext()) {
            nVal = cursor.getInt(1);
        }
        cursor.close();
        db.close();
        return nVal;
    }

    public synchronized void setUser(String sName, String sBirth){
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values;
        Cursor cursor = db.rawQuery("SELECT * FROM config WHERE _id = '1'", null);
        boolean empty = true;
        while (cursor.moveToNext())
        {
            empty = false;
        }
        cursor.close();
        if(empty) {
            values = new ContentValues();
            values.put("_id", 1);
            values.put("name", sName);
            values.put("birth", sBirth);
            db.insert("config", null, values);
        }
        else
        {
            values = new ContentValues();
            values.put("name", sName);
            values.put("birth", sBirth);
            db.update("config", values, "_id =" + 1, null);
        }
        db.close();
    }

    /**
     * Returns null when no row with _id 1 exists, which the widget checks before using the result.
     */
    public synchronized UserData getUser()
    {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM config WHERE _id = '1'", null);
        UserData uData = null;
        while (cursor.moveToNext())
        {
            uData = new UserData();
            uData.id = 1;
            uData.sName = cursor.getString(1);
            uData.sBirth = cursor.getString(2);
        }
        cursor.close();
        db.close();
        return uData;
    }
}
