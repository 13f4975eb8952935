/*
 * Wraps one balance string in a package-private field, reached from outside the package only
 * through its getter and setter.
 */
package com.obritor.bean;

public class Geren_yue {
    String user_balance;

    public String getUser_balance() {
        return user_balance;
    }

    public void setUser_balance(String user_balance) {
        this.user_balance = user_balance;
    }
}
