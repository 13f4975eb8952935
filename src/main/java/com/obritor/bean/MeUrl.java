/*
 * Wraps a single url string.
 */
package com.obritor.bean;

public class MeUrl {
    public String url;
}
