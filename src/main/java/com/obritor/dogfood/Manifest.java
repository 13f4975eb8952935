/*
 * Holds the app's custom permission names as string constants in a nested permission class.
 */
package com.obritor.dogfood;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.obritor.dogfood.permission.C2D_MESSAGE";
        public static final String MIPUSH_RECEIVE = "com.obritor.dogfood.permission.MIPUSH_RECEIVE";
    }
}
