/*
 * Declares an empty public class with no fields or methods.
 */
package com.obritor.home;

public class PinLunBox {
}
