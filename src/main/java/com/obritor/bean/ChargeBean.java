/*
 * Holds an order number and an amount, both as strings; nothing in the class sets them.
 */
package com.obritor.bean;

public class ChargeBean {
    private String order_no;
    private String money;

    public String getOrder_no() {
        return order_no;
    }

    public String getMoney() {
        return money;
    }
}
