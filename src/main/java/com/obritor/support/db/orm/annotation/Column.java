/*
 * Runtime field annotation that maps a field to a table column by name, with an optional type and
 * length that default to an empty string and 0.
 */
package com.obritor.support.db.orm.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface Column {
	

	String name();//列名（在java类中成员对于数据库表中的列的名字，可以不跟成员属性名一样）
	
    String type() default "";//列的类型（在java类中成员对于数据库表中列的数据类型，默认数据类型由java语言而来）
    
    int length() default 0;//该列的长度
    
}
