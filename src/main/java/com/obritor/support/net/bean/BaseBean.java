/*
 * Data() casts without checking, so a wrong T fails where the caller uses the value, not here.
 */
package com.obritor.support.net.bean;

/**
 * Server answer: {"status":int,"msg":"text","data":any}. status 1 is success.
 */
public class BaseBean {
    public int status;
    public String msg;
    public Object data;

    @SuppressWarnings("unchecked")
    public <T> T Data() {
        return (T) data;
    }
}
