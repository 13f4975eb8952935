package com.obritor.base;

import android.content.Context;

import com.obritor.bean.DBCache;
import com.obritor.support.db.orm.AbDBHelper;
import com.obritor.support.db.orm.dao.AbDBDaoImpl;

/**
 * Helper for obritor_dog.db. Tables are built from the classes in clazz: SearchHistory and
 * DBCache.
 */
public class MyDB extends AbDBHelper {

	// 数据库名
	private final static String DBNAME = "obritor_dog.db";
	private static final int DBVERSION = 1;
	private final static Class<?> clazz[] = { SearchHistory.class, DBCache.class };

	public MyDB(Context context) {
		super(context, DBNAME, null, DBVERSION, clazz);

	}

	public static void clearOld(Context context) {
	}

	/**
	 * Each call opens a new MyDB helper for the returned DAO.
	 */
	public static AbDBDaoImpl<DBCache> createDBCache(Context context) {
		return new AbDBDaoImpl<DBCache>(new MyDB(context), DBCache.class);
	}

}
