/*
 * Marks a handler method with the id of its view; InjectUtility binds it, passing the view when
 * the method takes one.
 */
package com.obritor.support.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A click on the view with this id calls the method, written as name(View) or name().
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Click {
    int value();
}
