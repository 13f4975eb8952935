/*
 * Holds one report text, starting as an empty string rather than null.
 */
package com.obritor.bean;

public class JuBao {
    public String content = "";
}
