package com.quanobex.comic.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.quanobex.comic.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs one statement on the app database per call, opening the database for the call and closing
 * it afterwards.
 */
public class PrepareStatement {
	private static final String TAG = "PrepareStatement";

	private Context context;

	public PrepareStatement(Context context) {
		this.context = context;
	}

	/**
	 * Maps every row of "select columns from table where where"; an empty where selects all rows,
	 * and a where may end in "order by ...". Returns an empty list on failure.
	 */
	public <T> List<T> select(String table, String columns, String where,
			IRowMapper<T> mapper) {
		List<T> list = new ArrayList<T>();
		// table, columns and where go into the SQL text as given, not bound, so any values in them
		// must already be SQL literals.
		String sql = "SELECT " + columns + " FROM " + table;
		if (where != null && where.trim().length() > 0) {
			sql += " WHERE " + where;
		}
		// A new helper per call, closed in finally after the cursor.
		DBHelper helper = new DBHelper(context);
		Cursor cursor = null;
		try {
			SQLiteDatabase db = helper.getReadableDatabase();
			cursor = db.rawQuery(sql, null);
			// The row number passed to the mapper, counted from 0.
			int index = 0;
			while (cursor.moveToNext()) {
				list.add(mapper.mapRow(cursor, index++));
			}
		} catch (SQLException e) {
			Logger.e(TAG, "select failed: " + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			helper.close();
		}
		return list;
	}

	/**
	 * Runs one statement whose placeholders take args (null when it has none); returns whether
	 * it ran.
	 */
	public boolean query(String sql, Object[] args) {
		DBHelper helper = new DBHelper(context);
		try {
			SQLiteDatabase db = helper.getWritableDatabase();
			// The form without arguments is used when args is null.
			if (args == null) {
				db.execSQL(sql);
			} else {
				db.execSQL(sql, args);
			}
			return true;
		} catch (SQLException e) {
			Logger.e(TAG, "query failed: " + e.getMessage());
			return false;
		} finally {
			helper.close();
		}
	}

	/**
	 * Runs "update table set set where where"; returns whether it ran.
	 */
	public boolean update(String table, String set, String where) {
		// where is always appended, so it must not be empty; an empty where makes invalid SQL and
		// the call returns false.
		return query("UPDATE " + table + " SET " + set + " WHERE " + where, null);
	}

	/**
	 * Binds object into the insert statement sql and runs it; returns whether a row was inserted
	 * (false also when "OR IGNORE" skipped it).
	 */
	public boolean insert(String sql, Object object, ParameterBinder binder) {
		DBHelper helper = new DBHelper(context);
		SQLiteStatement statement = null;
		try {
			SQLiteDatabase db = helper.getWritableDatabase();
			statement = db.compileStatement(sql);
			binder.bind(statement, object);
			return statement.executeInsert() != -1;
		} catch (SQLException e) {
			Logger.e(TAG, "insert failed: " + e.getMessage());
			return false;
		} finally {
			if (statement != null) {
				statement.close();
			}
			helper.close();
		}
	}
}
