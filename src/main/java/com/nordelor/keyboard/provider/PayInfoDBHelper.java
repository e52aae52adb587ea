/*
 * Keeps purchase rows in an SQLite database that the helper opens on first use: onCreate makes
 * table pay_info, insert adds a row to a named table, and queryProductIds reads back the product
 * ids of the rows in one pay state.
 */
package com.nordelor.keyboard.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The purchase record of PayInfoManager: one row of table "pay_info" per paid product.
 */
public class PayInfoDBHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "pay_info.db";
	private static final int DB_VERSION = 1;

	public PayInfoDBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// IF NOT EXISTS lets the statement run on a database that already has the table;
		// AUTOINCREMENT fills _id, so inserted values need not carry it.
		db.execSQL("CREATE TABLE IF NOT EXISTS pay_info (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " product_id TEXT, package_name TEXT, pay_method INTEGER, pay_state INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public long insert(String table, ContentValues values) {
		try {
			// Gives the new row id, or -1 when the insert fails or throws; no nullColumnHack is
			// passed, so an empty ContentValues also ends in -1.
			return getWritableDatabase().insert(table, null, values);
		} catch (Exception e) {
			return -1;
		}
	}

	/** The product ids of the rows with the given pay state. */
	public List<String> queryProductIds(int payState) {
		List<String> ids = new ArrayList<String>();
		Cursor cursor = null;
		try {
			// The state goes in as a bound string, and the INTEGER affinity of pay_state turns it
			// back into a number for the comparison, so state 1 matches rows stored as 1.
			cursor = getReadableDatabase().query("pay_info", new String[]{"product_id"},
					"pay_state = ?", new String[]{String.valueOf(payState)}, null, null, null);
			while (cursor.moveToNext()) {
				ids.add(cursor.getString(0));
			}
		} catch (Exception e) {
			// an unreadable record holds no purchase
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// After an exception the ids read before it are returned, possibly none.
		return ids;
	}
}
