/*
 * Second SQLite store, file BioRhythm.db at version 101, holding only the flagData table.
 * setFlagData inserts or updates one integer per flag id, and getFlagData reads it back or returns
 * the given default when no row exists. PR's ad helpers store their hour stamps through it.
 */
package jbk.app.biorhythm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DataMgr extends SQLiteOpenHelper {
    public static int AD_CNT = 1;
    public static int FLAG_LAST_AD = 2;


    public DataMgr(Context context) {
        super(context, "BioRhythm.db", null, 101);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE flagData(_id INTEGER, val INTEGER);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Unlike Config, these methods are not synchronized; the database is still opened and closed
     * inside each call.
     */
    public void setFlagData(int nFlag, int nVal) {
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

    public int getFlagData(int nFlag, int nVal) {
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

}
