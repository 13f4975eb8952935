/*
 * Empty class with no fields or methods of its own.
 */
package com.obritor.bean;

public class Geren_diz {
}
