package com.quanobex.comic.database;

import static com.quanobex.comic.config.DatabaseConfig.TABLE_BOOK;
import static com.quanobex.comic.config.DatabaseConfig.TABLE_BOOK_MARK;
import static com.quanobex.comic.config.DatabaseConfig.TABLE_CHAPTER;
import static com.quanobex.comic.config.DatabaseConfig.TABLE_HISTORY;
import static com.quanobex.comic.config.DatabaseConfig.TABLE_QUOTE;

import android.content.Context;
import android.database.sqlite.SQLiteStatement;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quanobex.comic.config.DatabaseConfig;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Opens the app database named by DatabaseConfig and creates its tables. The columns are the ones
 * the mappers, BookBinder and DatabaseUtility's SQL name.
 */
public class DBHelper extends SQLiteOpenHelper {

	/**
	 * A higher database version triggers onUpgrade, which drops every table and its data.
	 */
	private static final DatabaseConfig CONFIG = new DatabaseConfig();

	/**
	 * Must name every table onCreate makes; a table left out survives onUpgrade, and its CREATE
	 * TABLE then fails because the table already exists.
	 */
	private static final String[] TABLES = { TABLE_BOOK, TABLE_CHAPTER,
			TABLE_HISTORY, TABLE_BOOK_MARK, TABLE_QUOTE };

	/**
	 * The chapters and quotes that the app ships for the chapter search, loaded when the tables
	 * are created.
	 */
	private static final String SHIPPED_DATA = "database/chapters.txt";

	private final Context context;

	public DBHelper(Context context) {
		super(context, CONFIG.getDatabaseName(), null, CONFIG.getDatabaseVersion());
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The column name contains a space, so it is quoted.
		db.execSQL("CREATE TABLE " + TABLE_BOOK + " (bookId TEXT UNIQUE, title TEXT, author TEXT,"
				+ " publisher TEXT, image TEXT, description TEXT, \"last chapter\" TEXT)");
		db.execSQL("CREATE TABLE " + TABLE_CHAPTER + " (id INTEGER PRIMARY KEY, bookId INTEGER,"
				+ " title TEXT, offlineview INTEGER, bookMarkIndex TEXT)");
		// Column order is BookBinder's bind order; inserts give no column list.
		db.execSQL("CREATE TABLE " + TABLE_HISTORY + " (bookId TEXT UNIQUE, title TEXT, author TEXT,"
				+ " publisher TEXT, image TEXT, description TEXT, \"last chapter\" TEXT, time TEXT)");
		db.execSQL("CREATE TABLE " + TABLE_BOOK_MARK + " (id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " bookId INTEGER, chapterIndex INTEGER, chapterId INTEGER, quotePosition INTEGER,"
				+ " bookTitle TEXT, chapterTitle TEXT, image TEXT)");
		db.execSQL("CREATE TABLE " + TABLE_QUOTE + " (id INTEGER PRIMARY KEY, chapterId INTEGER,"
				+ " quoteIndex INTEGER, content TEXT, image TEXT)");
		loadShippedData(db);
	}

	/**
	 * Each line of the shipped file is "chapter" or "quote" followed by its tab-separated values.
	 */
	private void loadShippedData(SQLiteDatabase db) {
		// Fields after the tag bind to the placeholders in order. Example: "chapter", 12, 3,
		// "Intro", 0 gives id 12, bookId 3, title "Intro", offlineview 0. More than four values
		// makes bindString throw.
		SQLiteStatement chapter = db.compileStatement("INSERT INTO " + TABLE_CHAPTER
				+ " (id, bookId, title, offlineview) VALUES (?,?,?,?)");
		SQLiteStatement quote = db.compileStatement("INSERT INTO " + TABLE_QUOTE
				+ " (id, chapterId, quoteIndex, content) VALUES (?,?,?,?)");
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets()
					.open(SHIPPED_DATA), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				// split drops trailing empty fields, so those columns are left unbound and stored
				// as NULL.
				String[] fields = line.split("\t");
				SQLiteStatement statement = "chapter".equals(fields[0]) ? chapter
						: "quote".equals(fields[0]) ? quote : null;
				// Unknown tags and blank lines are skipped.
				if (statement == null) {
					continue;
				}
				for (int i = 1; i < fields.length; i++) {
					statement.bindString(i, fields[i]);
				}
				statement.executeInsert();
				// Clears this line's values, so a shorter next line cannot reuse them.
				statement.clearBindings();
			}
			reader.close();
		} catch (IOException e) {
			// SQLiteOpenHelper runs onCreate inside a transaction, so this rolls back the tables
			// and onCreate runs again on the next open.
			throw new RuntimeException(e);
		}
	}

	/**
	 * A new version starts from empty tables.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		for (String table : TABLES) {
			db.execSQL("DROP TABLE IF EXISTS " + table);
		}
		onCreate(db);
	}
}
