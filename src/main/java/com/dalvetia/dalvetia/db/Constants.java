package com.dalvetia.dalvetia.db;

/**
 * Constants
 */
public class Constants {

	/**
	 * Database name
	 */
	public static final String DB_NAME = "dalvetia.db";

	/**
	 * Database version
	 */
	public static final int DB_VERTION = 13;

	/**
	 * Message table name
	 */
	public static final String DB_TABLE_MESSAGE = "t_message";

	/**
	 * Message table field ID
	 */
	public static final String DB_COLUMN_ID = "id";

	/**
	 * Message table field GUID
	 */
	public static final String DB_COLUMN_GUID = "guid";

	/**
	 * Message table field load finished tag
	 */
	public static final String DB_COLUMN_LOAD_FINISH = "loadfinish";

	/**
	 * Message table field TITLE
	 */
	public static final String DB_COLUMN_TITLE = "title";

	/**
	 * Message table field user login name
	 */
	public static final String DB_COLUMN_LOGINNAME = "loginname";

	/**
	 * Message table field DETAIL
	 */
	public static final String DB_COLUMN_DETAIL = "detail";

	/**
	 * Message table field SHOWED
	 */
	public static final String DB_COLUMN_SHOWED = "showed";

	/**
	 * Message table field DBDATE
	 */
	public static final String DB_COLUMN_DBDATE = "dbdate";

	/**
	 * Message table field Thumbnail
	 */
	public static final String DB_COLUMN_SMALLPIC = "smallpic";

	/**
	 * Message table field CONFIRMED
	 */
	public static final String DB_COLUMN_CONFIRMED = "confirmed";

	/**
	 * Message table field SUBDETAIL
	 */
	public static final String DB_COLUMN_SUBDETAIL = "subdetail";

	/**
	 * Message table field CREATEDATE
	 */
	public static final String DB_COLUMN_CREATEDATE = "createdate";

	/**
	 * Message table field MESSAGETYPE
	 */
	public static final String DB_COLUMN_MESSAGETYPE = "messagetype";

	/**
	 * Message table field COLLECTIONED
	 */
	public static final String DB_COLUMN_COLLECTIONED = "collectioned";

	/**
	 * Count record
	 */
	public static final String DB_COLUMN_COUNT_RECORD = "count";

	/**
	 * Favorites table name
	 */
	public static final String DB_TABLE_FAVORITES = "t_favorites";

	/**
	 * Message table creation SQL statement
	 */
	public static final String CREATE_SQL_MESSAGE = "CREATE TABLE " + DB_TABLE_MESSAGE + " (" + DB_COLUMN_ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + DB_COLUMN_GUID + " VARCHAR NOT NULL, " + DB_COLUMN_LOAD_FINISH
			+ " INTEGER NOT NULL DEFAULT 0, " + DB_COLUMN_TITLE + " VARCHAR NOT NULL, " + DB_COLUMN_LOGINNAME
			+ " VARCHAR NOT NULL, " + DB_COLUMN_DETAIL + " VARCHAR, " + DB_COLUMN_SHOWED + " INTEGER NOT NULL, "
			+ DB_COLUMN_DBDATE + " VARCHAR NOT NULL, " + DB_COLUMN_SMALLPIC + " VARCHAR, " + DB_COLUMN_CONFIRMED
			+ " INTEGER NOT NULL, " + DB_COLUMN_SUBDETAIL + " VARCHAR, " + DB_COLUMN_CREATEDATE + " VARCHAR NOT NULL, "
			+ DB_COLUMN_MESSAGETYPE + " VARCHAR NOT NULL, " + DB_COLUMN_COLLECTIONED + " INTEGER NOT NULL)";

}
