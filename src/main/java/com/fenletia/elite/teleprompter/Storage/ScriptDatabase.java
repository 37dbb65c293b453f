/*
 * Keeps scripts in the SQLite table TEXTSCRIPT. Each row has an auto-increment SCRIPTID, a heading
 * and the content. Inserts, updates and deletes go through the helper's shared database handle,
 * and QueryData returns a live cursor for any SQL the caller passes.
 */
package com.fenletia.elite.teleprompter.Storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fenletia.elite.teleprompter.Model.ScriptModel;

public class ScriptDatabase  extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "Script_database";
    private static final int DATABASE_VERSION = 1;
    private String CREATE_TABLE_SCRIPT;
    private SQLiteDatabase db;

    private static ScriptDatabase dbInstance;

    public ScriptDatabase(Context context){
        super(context,DATABASE_NAME,null,DATABASE_VERSION);
    }

/**
 * Synchronized, so concurrent first calls create only one helper; later calls ignore their context
 * and return the first one. The public constructor can still make separate helpers.
 */
public static synchronized ScriptDatabase getInstance(Context context){
        if(dbInstance == null){
            dbInstance = new ScriptDatabase(context);
        }
        return dbInstance;
}

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT keeps SQLite from reusing the id of a deleted row for a new script.
        CREATE_TABLE_SCRIPT = "CREATE TABLE TEXTSCRIPT("+"SCRIPTID"+" INTEGER PRIMARY KEY AUTOINCREMENT,"
                +"SCHEADING TEXT ,"+"SCRIPT_CONTENT TEXT "+")";
        db.execSQL(CREATE_TABLE_SCRIPT);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Raising DATABASE_VERSION drops the table and recreates it empty, losing all stored
        // scripts.
        db.execSQL("DROP TABLE IF EXISTS TEXTSCRIPT");
        onCreate(db);
    }

    public long addScriptText(ScriptModel scriptModel){
        // getReadableDatabase normally returns a writable handle, so inserts work here. The handle
        // is the helper's shared one and stays open, so cursors that callers still hold keep
        // reading. The new row's SCRIPTID is returned.
        db= this.getReadableDatabase();
        ContentValues cv=new ContentValues();
        cv.put("SCRIPT_CONTENT",scriptModel.getTextContent());
        cv.put("SCHEADING",scriptModel.getTextHeading());
        long id = db.insert("TEXTSCRIPT",null,cv);
        return id;

    }
    public Cursor QueryData( String query) {
        db = this.getReadableDatabase();
        // The caller owns the returned cursor and must close it.
        return db.rawQuery(query, null);

    }

    public void updateScriptData(ScriptModel script,int id){
        db= this.getReadableDatabase();
        ContentValues cv=new ContentValues();
        cv.put("SCRIPT_CONTENT",script.getTextContent());
        cv.put("SCHEADING",script.getTextHeading());
        // An id with no matching row updates nothing, and deleteRow behaves the same way.
        db.update("TEXTSCRIPT",cv,"SCRIPTID= "+id,null);
    }
    public void deleteRow(int id){
        db= this.getReadableDatabase();
        db.delete("TEXTSCRIPT","SCRIPTID= "+id,null);
    }

}
