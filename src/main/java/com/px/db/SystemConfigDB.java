/*
 * Keeps app settings as name/value text rows in a local SQLite database through Android's
 * SQLiteOpenHelper, which creates the schema on first open and rebuilds it when the version
 * changes. The config table is read whole, inserted into, and updated or deleted either by row id
 * or by name. makeConfigIfNotExist seeds a default only when no row has that name yet. Each method
 * opens the database itself through getReadableDatabase or getWritableDatabase, so callers need no
 * setup beyond constructing the helper.
 */
package com.px.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SystemConfigDB extends SQLiteOpenHelper
{

	/** 数据库名称 */
	private final static String DATABASE_NAME = "px_db";

	/**
	 * 数据库版本
	 * 
	 * <ul>
	 * <li>1表示初始化</li>
	 * </ul>
	 * 
	 */
	private final static int DATABASE_VERSION = 1;

	// 表名
	private static final String TABLE_NAME = "config_table";
	
	/**
	 * The operation history table is created and dropped together with the config table in
	 * onCreate and onUpgrade.
	 */
	private static final String TABLE_NAME_HISTORY = "oper_history"; //操作记录表
	
	// 字段
	public static final String FIELD_id = "pid";

	public static final String FIELD_name = "configname";

	public static final String FIELD_value = "configvalue";

	// 操作历史
	public static final String FIELD_dateline = "dateline";
	
	public static final String FIELD_opertype = "opertype";
	
	public static final String FIELD_devname = "devname";
	
	public static final String FIELD_operdesc = "operdesc";


	// 数据库列定义
	public static final int NAME_FIELD_INDEX = 1;

	/**
	 * Together with NAME_FIELD_INDEX, gives column positions in a cursor from select(), which
	 * returns every column in CREATE order: pid 0, configname 1, configvalue 2.
	 */
	public static final int VALUE_FIELD_INDEX = 2;
	
	

	private static final String TAG = SystemConfigDB.class.getSimpleName();

	/**
	 * 
	 * @Title:构造函数
	 * 
	 * @Description:创建数据库
	 * @param context
	 */
	public SystemConfigDB(Context context)
	{
		// The version number decides whether onCreate or onUpgrade runs the first time the
		// database is opened; the null factory means default cursors.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// Both tables use pid as an autoincrement key, and configname has no unique constraint, so
		// calling insert directly can store several rows with one name.
		String strSql = "CREATE TABLE " + TABLE_NAME + " (" + FIELD_id + " INTEGER primary key autoincrement, " + " "
				+ FIELD_name + " text, " + " " + FIELD_value + " text)";

		db.execSQL(strSql);
		
		// History rows keep the time and operation type as integers and the device name and
		// description as text.
		strSql = "CREATE TABLE " + TABLE_NAME_HISTORY + " (" + FIELD_id + " INTEGER primary key autoincrement, " 
				+ FIELD_dateline + " INTEGER, " 
				+ FIELD_opertype+ " INTEGER, "
				+ FIELD_devname+ " text, "
				+ FIELD_operdesc + " text)";

		db.execSQL(strSql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// An upgrade discards every stored setting and history row: both tables are dropped, and
		// onCreate recreates them empty.
		String strSql = "DROP TABLE IF EXISTS " + TABLE_NAME;
		db.execSQL(strSql);
		
		strSql = "DROP TABLE IF EXISTS " + TABLE_NAME_HISTORY;
		db.execSQL(strSql);
		
		onCreate(db);
	}

	/**
	 * 
	 * @Title: select
	 * 
	 * @Description: 查询所有数据
	 * 
	 * @return Cursor
	 */
	public Cursor select()
	{
		SQLiteDatabase db = this.getReadableDatabase();
		// With all nulls, every row and column comes back unsorted; the caller owns the returned
		// cursor and must close it.
		Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
		return cursor;
	}

	/**
	 * 
	 * @Title: insert
	 * 
	 * @Description: 插入新数据
	 * 
	 * @param strName
	 *            配置名称
	 * @param strValue
	 *            配置值
	 * @return long 返回值
	 */
	public long insert(String strName, String strValue)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(FIELD_name, strName);
		cv.put(FIELD_value, strValue);
		// Returns the new row id, or -1 if SQLite rejected the insert.
		long row = db.insert(TABLE_NAME, null, cv);
		return row;
	}

	/**
	 * 
	 * @Title: delete
	 * 
	 * @Description: 根据id删除对应的配置
	 * 
	 * @param id
	 *            int
	 */
	public void delete(int id)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		String where = FIELD_id + " = ?";
		String[] whereValue =
		{
			Integer.toString(id)
		};
		// Deletes the row whose pid matches; an id with no row deletes nothing.
		db.delete(TABLE_NAME, where, whereValue);
	}

	/**
	 * 
	 * @Title: delete
	 * 
	 * @Description: 根据名称删除对应的配置
	 * 
	 * @param strName
	 */
	public void delete(String strName)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		String where = FIELD_name + " = ?";
		String[] whereValue =
		{
			strName
		};
		// Removes every row with this name, so duplicate names all go at once.
		db.delete(TABLE_NAME, where, whereValue);
	}

	/**
	 * 
	 * @Title: update
	 * 
	 * @Description: 根据Id值更新这个Table值
	 * 
	 * @param id
	 *            int
	 * @param strValue
	 *            String
	 */
	public void update(int id, String strValue)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		String where = FIELD_id + " = ?";
		String[] whereValue =
		{
			Integer.toString(id)
		};
		ContentValues cv = new ContentValues();
		cv.put(FIELD_value, strValue);
		// Only the value column changes and the name is kept; an id with no row updates nothing
		// and adds no row.
		db.update(TABLE_NAME, cv, where, whereValue);
	}

	/**
	 * 
	 * @Title: update
	 * 
	 * @Description: 根据strName值更新这个Table值
	 * 
	 * @param strName
	 *            String
	 * @param strValue
	 *            String
	 */
	public void update(String strName, String strValue)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		String where = FIELD_name + " = ?";
		String[] whereValue =
		{
			strName
		};
		ContentValues cv = new ContentValues();
		cv.put(FIELD_value, strValue);
		// Updates every row with this name; if there is none, nothing is written, so a setting
		// must first be created, for example through makeConfigIfNotExist.
		db.update(TABLE_NAME, cv, where, whereValue);
	}
	/**
	 * 如果配置信息不存在，插入到数据库里
	 * @param strName
	 * @param strValue
	 * @return true:表示插入了，false表示未插入
	 */
	public boolean makeConfigIfNotExist(String strName, String strValue)
	{
		boolean bResult = false;
		String strSql = "select " + FIELD_id ;
		strSql += " from " + TABLE_NAME ;
		strSql += " where " + FIELD_name + "=?" ;
		
		
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(strSql, new String[] { String.valueOf(strName) });
		// Inserts only when no row has the name. For example, a first call with ("volume", "5")
		// inserts and returns true; a second call finds one row and returns false, leaving the
		// stored value as it was.
		if(cursor.getCount()==0)
		{
			insert(strName,strValue);
			// bResult becomes true whenever insert is called, whatever row id insert returns.
			bResult = true;
		}
		cursor.close();
		return bResult;
	}

}
