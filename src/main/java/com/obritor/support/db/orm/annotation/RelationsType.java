package com.obritor.support.db.orm.annotation;

/**
 * 声明关系类型
 */
public class RelationsType {
	
	/** 一对一 */
    public static final String one2one = "one2one";
    /** 一对多 */
    public static final String one2many = "one2many";
    /** 多对多 */
    public static final String many2many = "many2many";
	
}
