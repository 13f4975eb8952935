/*
 * Tells InjectUtility which layout a host uses and which view each field receives; 0 means none in
 * both places, and an empty click binds nothing.
 */
package com.obritor.support.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * On a class: its layout. On a field: the view id, and optionally the name of the host method,
 * name(View) or name(), that a click on the view calls.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.FIELD})
public @interface ViewInject {
    int value() default 0;

    String click() default "";
}
