/*
 * Data-access object for SearchHistory records, tying the AbDBDaoImpl base to the MyDB database.
 */
package com.obritor.db;

import android.content.Context;

import com.obritor.base.MyDB;
import com.obritor.base.SearchHistory;
import com.obritor.support.db.orm.dao.AbDBDaoImpl;

public class HistoryDao extends AbDBDaoImpl<SearchHistory> {

	public HistoryDao(Context context) {
		super(new MyDB(context), SearchHistory.class);
	}
}
