package com.caldazo.walkr.util;

import android.database.sqlite.SQLiteDatabase;

public class DbUtils {
  /**
   * IF NOT EXISTS lets onUpgrade run it again on an existing database.
   */
  public static void createTable(SQLiteDatabase db, String table, String columns) {
    db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (" + columns + ")");
  }
}
