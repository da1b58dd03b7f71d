// Stand-in for the billing library's PurchaseDatabase, which can't be had here: a small SQLite store of purchased
// items. The stand-in billing service never records a purchase; only a test calls insertPurchasedItem.
package com.valterix.billing;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PurchaseDatabase {

	private static final String DATABASE_NAME = "purchase.db";
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE = "purchased";
	/** The product id, as stored: obfuscated with AESObfuscator(packageName, androidId). */
	private static final String PRODUCT_ID_COL = "_id";

	private final DatabaseHelper helper;

	public PurchaseDatabase(Context context) {
		helper = new DatabaseHelper(context);
	}

	/** All purchased items, one row per product, in column _id (the obfuscated product id). */
	public Cursor queryAllPurchasedItems() {
		return helper.getReadableDatabase().query(TABLE, new String[] { PRODUCT_ID_COL },
				null, null, null, null, null);
	}

	/** Records a purchase of a product; the id must already be obfuscated. Only tests call this. */
	public void insertPurchasedItem(String obfuscatedProductId) {
		helper.getWritableDatabase().execSQL("INSERT OR IGNORE INTO " + TABLE + " (" + PRODUCT_ID_COL
				+ ") VALUES (?)", new Object[] { obfuscatedProductId });
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE + " (" + PRODUCT_ID_COL + " TEXT PRIMARY KEY)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
