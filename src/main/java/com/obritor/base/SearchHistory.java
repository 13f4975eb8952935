/*
 * Row type for the searchhistory table: his_no is its primary key column and hisname holds the
 * stored search text.
 */
package com.obritor.base;

import com.obritor.support.db.orm.annotation.Column;
import com.obritor.support.db.orm.annotation.Id;
import com.obritor.support.db.orm.annotation.Table;

@Table(name = "searchhistory")
public class SearchHistory
{

	public SearchHistory(String hisname) {
		super();
		this.hisname = hisname;
	}

	public SearchHistory() {
		super();
	}

	// 主键
	@Id
	@Column(name = "his_no")
	private int his_no;

	@Column(name = "hisname")
	public String hisname;
}
