/*
 * Wraps one SQLiteDatabase opened through DBHelper and offers small APIs for the UserInfo table
 * and the SearchHistory table. getInstance lazily builds a shared adapter and opens it writable,
 * so every later call works on the db field. close releases the database and the helper and clears
 * the shared instance, so the next getInstance call builds a fresh adapter. Search history comes
 * back either as raw Cursors, which the caller must close, or as a list of SearchHistoryInfo
 * ordered newest first.
 */
package com.nortedor.app110.dbHelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.nortedor.app110.dbModel.SearchHistoryInfo;

import java.util.ArrayList;

public class DBAdapter {
    /**
     * Database fields
     * */
	private SQLiteDatabase db;
    private DBHelper db_Helper;
    private Context context;
    private static DBAdapter adapterInstance = null;
    
  
    public DBAdapter(Context _context) {
        context = _context;
        db_Helper = new DBHelper(context);
    }
    
    //Singleton
    public static synchronized DBAdapter getInstance(Context ctx) {
    	
    		// With no instance yet and a null context, null is returned and nothing is created; a
    		// later call that passes a context builds the adapter.
    		if (adapterInstance == null && ctx!= null)
    		{
    			adapterInstance = new DBAdapter(ctx);
    			// Opening here lets getInstance callers query at once, while the public
    			// constructor alone leaves db null until openWriteable or openReadable runs.
    			adapterInstance.openWriteable();
    		}
    		
    		return adapterInstance;
    }
        
    /**
     * Each open call replaces the db field, so the mode of the last call wins.
     */
    public void openWriteable() throws SQLException{
        db = db_Helper.getWritableDatabase();
    }
    
    public void openReadable() throws SQLException{
        db = db_Helper.getReadableDatabase();
    }
    
    public void close(){
    	if(db_Helper != null){
    		if(db != null){
    			db.close();	
    		}
    		db_Helper.close();
    		// Clearing the helper makes a repeated close do nothing, and clearing the shared
    		// instance makes the next getInstance build and open a new adapter.
    		db_Helper = null;
    		adapterInstance = null;
    	}  
    }
    
    /**
     *  UserInfo API
     */
    
    public long insertUserInfo(String tel) {
    	
    	// Emptying the table first means that, through this method, UserInfo holds at most one
    	// number; the returned value is the new row ID, or -1 if the insert fails.
    	deleteUserInfo();
    	
        ContentValues initialUserValues = new ContentValues();
        initialUserValues.put(DBDictionary.UserInfo_Tel, tel);

        return db.insert(DBDictionary.UserInfo_Table, null, initialUserValues);
    } 
    
    public void deleteUserInfo(){
    	String strSQL = "delete from UserInfo";
    	db.execSQL(strSQL);
    }
    
    public String getUserTel() {
        String userTel = "";
        Cursor c = db.query(DBDictionary.UserInfo_Table, new String[] {
        		DBDictionary.UserInfo_Tel
        }, null, null, null, null, null);
        
		// With several rows the loop keeps the last one read, and with no rows the empty string
		// from above is returned.
		if (c.getCount() > 0) {
			while (c.moveToNext()) {
				userTel = c.getString(c.getColumnIndexOrThrow(DBDictionary.UserInfo_Tel));
			}

		}
		c.close();
		
        return userTel;
    }
  
    /**
     *  SearchHistory API
     */
    public long insertSearchHistory(String word) {
        ContentValues initialSearchHistoryValues = new ContentValues();
        initialSearchHistoryValues.put(DBDictionary.SearchHistory_KeyWord, word);
 
        return db.insert(DBDictionary.SearchHistory_Table, null, initialSearchHistoryValues);
    } 
    
    public void deleteSearchHistory(String word){
    	String strSQl = "delete from  SearchHistory";
    	
    	strSQl  = strSQl + " where KeyWord = ?";
    	// The word is bound as a parameter, so quotes in it need no escaping; every row with
    	// exactly that keyword is removed, duplicates included.
    	db.execSQL(strSQl, new Object[] { word });
    }
    
    public void deleteAllSearchHistory(){
    	String strSQl = "delete from  SearchHistory";
    	db.execSQL(strSQl);
    }
    
    /**
     * Returns all columns of rows whose keyword equals word exactly; the caller owns the Cursor
     * and must close it.
     */
    public Cursor GetHotWord(String word) {
        return db.query(DBDictionary.SearchHistory_Table,
              null,
              DBDictionary.SearchHistory_KeyWord + "=? ",
              new String[] { word }, null, null, null); 
    }
    
    public Cursor GetAllHotWord(){
    	 // The ordering is appended to the selection after an always-true 1=1, so all rows come
    	 // back with the highest ID first.
    	 return db.query(DBDictionary.SearchHistory_Table,
                 null,
                 " 1=1 " + " order by ID desc" ,
                 null, null, null, null); 
    }
    
    public ArrayList<SearchHistoryInfo>  getSearchHistoryList(){
    	
    	ArrayList<SearchHistoryInfo> searchHistoryList = new ArrayList<SearchHistoryInfo>();
		Cursor cursor = null;
		try {
			cursor = db.query(
					DBDictionary.SearchHistory_Table,
					new String[] { DBDictionary.SearchHistory_ID, DBDictionary.SearchHistory_KeyWord },
					null, null, null, null, DBDictionary.SearchHistory_ID
							+ " desc ");
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {

					SearchHistoryInfo tmpSearchHistoryInfo = new SearchHistoryInfo();

					// The ID is read as text and parsed, so a non-numeric value throws and lands
					// in the catch below.
					tmpSearchHistoryInfo.ID = Integer.parseInt(cursor
							.getString(cursor
									.getColumnIndexOrThrow(DBDictionary.SearchHistory_ID)));
					tmpSearchHistoryInfo.KeyWord = cursor
							.getString(cursor
									.getColumnIndexOrThrow(DBDictionary.SearchHistory_KeyWord));

					if (tmpSearchHistoryInfo.ID > 0) {
						searchHistoryList.add(tmpSearchHistoryInfo);
					}

				}

			}

		} catch (Exception ex) {
			ex.printStackTrace();
			// Any failure yields null instead of a partial list, so callers must check for null;
			// the finally block still closes the cursor.
			searchHistoryList = null;
		} finally {
			if (cursor != null)
				cursor.close();
		}
		
		return searchHistoryList;
    }
    
     
    
}
