/*
 * String constants naming the actions a database operation may take: insert, update, delete,
 * insert-or-update, or query only.
 */
package com.obritor.support.db.orm.annotation;

public class ActionType {
	/**
	 * 只insert数据库
	 */
	public static final String insert = "insert";
	/**
	 * 只update数据库
	 */
	public static final String update = "update";
	/**
	 * 只delete数据库
	 */
	public static final String delete = "delete";
	/**
	 * insert or update
	 */
	public static final String query_insert = "query_insert";
	
	/**
	 * 只是query不做其他修改
	 */
	public static final String query = "query";
}
