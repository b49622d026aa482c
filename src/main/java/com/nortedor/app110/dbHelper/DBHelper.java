/*
 * Opens the app's SQLite file and builds its two tables from the DBDictionary names. onCreate runs
 * both CREATE statements when the file is new. onUpgrade drops both tables, discarding stored user
 * and history rows, and then recreates them.
 */
package com.nortedor.app110.dbHelper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Creates the NortedorDB schema; raising DATABASE_VERSION triggers onUpgrade.
 */
public class DBHelper extends SQLiteOpenHelper {
	
	public static final String DATABASE_NAME = "NortedorDB";

    public static final int DATABASE_VERSION = 1;
    
    /**
     * Both prefixes end in a space because the table name is appended straight after them.
     */
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS ";  
    public static final String DROP_TABLE = "DROP TABLE IF EXISTS ";
    
    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);	
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(createUserInfo_Table());
        db.execSQL(createSearchHistory_Table());  
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(DROP_TABLE  + DBDictionary.SearchHistory_Table);
        db.execSQL(DROP_TABLE  + DBDictionary.UserInfo_Table);  
        // Reusing onCreate keeps the rebuilt schema the same as a fresh install.
        onCreate(db);
    }
    
    
    private String createUserInfo_Table() {
        StringBuilder sb = new StringBuilder();
        sb.append(CREATE_TABLE);
        sb.append(DBDictionary.UserInfo_Table);
        sb.append("(");
        // The builder produces CREATE TABLE IF NOT EXISTS UserInfo(Tel text default null).
        sb.append(DBDictionary.UserInfo_Tel).append(" text default null");   
        sb.append(")");
        
        return sb.toString();

    }
    
    private String createSearchHistory_Table() {
        StringBuilder sb = new StringBuilder();
        sb.append(CREATE_TABLE);
        sb.append(DBDictionary.SearchHistory_Table);
        sb.append("(");
        // The comma separates the ID column from KeyWord; autoincrement IDs grow with each insert,
        // which is what lets DBAdapter sort history newest first.
        sb.append(DBDictionary.SearchHistory_ID).append(" integer primary key autoincrement,");
        sb.append(DBDictionary.SearchHistory_KeyWord).append(" text not null");
         
        sb.append(")");
        
        return sb.toString();
    }
}
