package com.welrivik.samsung.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * 
 * Operation regarding database like database creation and insertion,retrieving
 * 
 * data from database.
 * 
 */

public class SamsungDatabase {
	public static final String TAG = "NascafuDatabase";
	/**
	 * Database name
	 */
	private static final String DATABASE_NAME = "samsungdriving";
	
	/**
	 * Database version
	 */
	private static final int DATABASE_VERSION = 1;
	
	// Table samsung_contact
	private static final String TABLE_NAME = "samsung_contact";

	private static final String USER_DATA_ID = "_id";
	private static final String USER_NAME = "user_name";
	private static final String USER_NUMBER = "mobile_num";
	
	
	/**
	 * Database table drop
	 */
	private static final String DROP_CONTACT_TABLE = " DROP TABLE IF EXISTS "
			+ TABLE_NAME;
	
	/**
	 * mobile_num is UNIQUE NOT NULL and user_name is NOT NULL, so inserting a number already
	 * stored, or a null name or number, fails.
	 */
	private static final String CREATE_USER_DATA_TABLE = " CREATE TABLE "
			+ TABLE_NAME + " ( " + USER_DATA_ID + " "
			+ "INTEGER PRIMARY KEY AUTOINCREMENT, " + USER_NUMBER + " "
			+ "TEXT UNIQUE NOT NULL," + USER_NAME + " "
			+ "TEXT NOT NULL);";
	
	
	/**
	 * creation on database
	 *
	 */
	private static class SamsungDatabaseHelper extends SQLiteOpenHelper {

		/**
		 * constructor
		 * 
		 * @param context
		 */
		public SamsungDatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		/**
		 * table is created when application launch for the first time
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(CREATE_USER_DATA_TABLE);
		}

		/**
		 * method called when we change version
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Any version change drops the table and rebuilds it empty, so all stored contacts are
			// lost on upgrade.
			db.execSQL(DROP_CONTACT_TABLE);
			onCreate(db);
		}
	}

	
	/**
	 * database helper class
	 */
	private SamsungDatabaseHelper mSamsungDatabaseHelper;

	/**
	 * database
	 */
	private SQLiteDatabase db;

	/**
	 * constructor
	 * 
	 * @param context
	 *            of application
	 */
	public SamsungDatabase(Context context) {
		this.mSamsungDatabaseHelper = new SamsungDatabaseHelper(context);
	}

	/**
	 * database is created and open database
	 * 
	 * @return this database
	 */
	public synchronized SamsungDatabase open() throws SQLException {
		// Must run before any insert, query, delete or close, since they all use db, which is null
		// until this is called.
		this.db = mSamsungDatabaseHelper.getWritableDatabase();
		return this;
	}

	/**
	 * database connection closed
	 */
	public synchronized void close() {
		this.mSamsungDatabaseHelper.close();
		 this.db.close();

	}

	/**
	 * Inserts a contact; returns whether the row was added.
	 */
	public synchronized boolean insertDataIntoContactTable(String user_name,
			String mobNo) {

		boolean status = false;

		try {
			ContentValues contactValues = new ContentValues();
			// 2nd argument is String containing nullColumnHack
			contactValues.put(USER_NAME, user_name);
			contactValues.put(USER_NUMBER, mobNo);

			// insert reports constraint failures such as a duplicate number by returning -1 rather
			// than throwing; both paths give false.
			if (this.db.insert(TABLE_NAME, null, contactValues) == -1)
				{Log.e("error", "erro");	
					status = false;}
			else
				status = true;

		} catch (Exception e) {
			
			e.printStackTrace();
			status = false;
		}
		return status;
	}

	/**
	 * The caller must close the returned cursor. Rows have no defined order, as no ORDER BY is
	 * given.
	 */
	public synchronized Cursor getNameNContactNo() {

		return this.db.query(TABLE_NAME, new String[] { USER_NAME,USER_NUMBER },
				null, null, null, null, null);
	}
	
	public synchronized Cursor getContactNo() {

		return this.db.query(TABLE_NAME, new String[] {USER_NUMBER },
				null, null, null, null, null);
	}
	
	/**
	 * delete
	 * @param mob_no
	 */
	public synchronized  void deleteData(String mob_no)
	{
		// The number is bound as a parameter rather than joined into the SQL. Deleting a number
		// that is not stored changes nothing, and errors are only printed.
		String where_qry="delete from " + TABLE_NAME + " where " + USER_NUMBER
				+ "=?";
		Log.e("deleteData called", ""+where_qry);
		
		try
		{
			db.execSQL(where_qry, new Object[] { mob_no });
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
	}
	
}
