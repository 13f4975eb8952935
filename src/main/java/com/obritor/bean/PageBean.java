/*
 * Generic wrapper around one list of T; getList may return null.
 */
package com.obritor.bean;

import java.util.List;

public class PageBean<T> {
    private List<T> list;

    public List<T> getList() {
        return list;
    }
}
