/*
 * Defines one row of the app_cache table: a string value stored under a key, with a creation time
 * and a validity length. The ORM annotations map each field to a column, with cache_key as the id.
 * The static constants give common time spans in milliseconds.
 */
package com.obritor.bean;

import com.obritor.support.db.orm.annotation.Column;
import com.obritor.support.db.orm.annotation.Id;
import com.obritor.support.db.orm.annotation.Table;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;

@Table(name = "app_cache")
public class DBCache implements Serializable {
    private static final long serialVersionUID = -4344717695880441939L;
    public static final long SEC = 1000L;
    /**
     * 60 seconds times 1000 ms gives 60,000 ms.
     */
    public static final long MIN = 60000L;
    /**
     * 60 minutes of 60,000 ms each gives 3,600,000 ms.
     */
    public static final long HR = 3600000L;
    /**
     * 24 hours of 3,600,000 ms each gives 86,400,000 ms.
     */
    public static final long DAY = 86400000L;
    /**
     * 7 days of 86,400,000 ms each gives 604,800,000 ms.
     */
    public static final long WEEK = 604800000L;

    @Id
    @Column(name = "cache_key")
    private String cache_key;

    @Column(name = "cache_value")
    private String cache_value;

    @Column(name = "add_time")
    private String add_time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance().getTime());

    @Column(name = "valid_time")
    private long valid_time = -1;

    public String getCache_key() {
        return cache_key;
    }

    public void setCache_key(String cache_key) {
        this.cache_key = cache_key;
    }

    public String getCache_value() {
        return cache_value;
    }

    public void setCache_value(String cache_value) {
        this.cache_value = cache_value;
    }

    public String getAdd_time() {
        return add_time;
    }

    public void setAdd_time(String add_time) {
        this.add_time = add_time;
    }

    public long getValid_time() {
        return valid_time;
    }

    public void setValid_time(long valid_time) {
        this.valid_time = valid_time;
    }

    public static long getSerialversionuid() {
        return serialVersionUID;
    }
}
