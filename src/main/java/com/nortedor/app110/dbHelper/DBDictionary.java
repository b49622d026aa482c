/*
 * Holds the table and column names shared by DBHelper, which builds the schema, and DBAdapter,
 * which queries it.
 */
package com.nortedor.app110.dbHelper;

public class DBDictionary {
	
	//UserInfo Table
    public static final String UserInfo_Table = "UserInfo";
    public static final String UserInfo_Tel = "Tel";
	
	//SearchHistory Table
    public static final String SearchHistory_Table = "SearchHistory";
    public static final String SearchHistory_ID = "ID";
    public static final String SearchHistory_KeyWord = "KeyWord";
    
}
