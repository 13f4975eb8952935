/*
 * Keeps a process-wide in-memory LRU map of string keys to string values, backed by a database
 * table of DBCache rows. initCache must run before getInstance, which otherwise throws. Cache
 * misses are filled from the table through create, and explicit removals or replacements are
 * written back through entryRemoved.
 */
package com.obritor.support.net.cache;

import android.content.Context;
import android.util.LruCache;

import com.obritor.base.MyDB;
import com.obritor.bean.DBCache;
import com.obritor.support.db.orm.dao.AbDBDaoImpl;

import java.util.List;

public class AppCache extends LruCache<String, String>
{
	AbDBDaoImpl<DBCache> db;
	private AppCache(Context context, int size)
	{
		super(size);
		db = MyDB.createDBCache(context);
	}

	public static void initCache(Context context, int size)
	{
		mCache = new AppCache(context, size);
	}

	public static void initCache(Context context)
	{
		mCache = new AppCache(context, cache_size);
	}

	public static AppCache getInstance()
	{
		if (mCache == null)
		{
			throw new RuntimeException("请在Aplication中调用initCache进行初始化操作");
		}
		return mCache;
	}

	// Mirrors explicit removals and replacements (not evictions) into the database
	@Override
	protected void entryRemoved(boolean evicted, String key, String oldValue, String newValue)
	{
		// Evictions are skipped, so the table keeps entries the memory map dropped. A null
		// newValue comes from remove(key) and deletes the row, while a different value from put
		// replacing an existing key updates it.
		if (!evicted)
			if (newValue == null)
			{
				db.startWritableDatabase(false);
				db.delete("cache_key=?", new String[]
				{ key });
				db.closeDatabase();
			} else if (oldValue != newValue)
			{
				DBCache cache = new DBCache();
				cache.setCache_key(key);
				cache.setCache_value(newValue);
				db.update(cache);
				db.closeDatabase();
			}
	}

	@Override
	protected String create(String key)
	{
		db.startReadableDatabase();
		List<DBCache> temps = db.queryList("cache_key=?", new String[]
		{ key });
		db.closeDatabase();
		// The first matching row wins; with no row, super.create returns null, so get returns null
		// and nothing is cached.
		if (temps != null && temps.size() > 0) { return temps.get(0).getCache_value(); }
		return super.create(key);
	}

	private static AppCache mCache;
	static int cache_size = 1 * 1024 * 1024;
}
