/*
 * Runtime type annotation giving the database table name an annotated class maps to.
 */
package com.obritor.support.db.orm.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface Table {
	

	String name();//表名（在java类中的成员在数据库表中存在映射的表的名字，可以跟类名不一样）
	
}
