// Stand-in for the IM SDK (io.rong): names a message type on the wire.
package io.rong.imlib;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface MessageTag {
    /** The type name, e.g. "app:customlocation". */
    String value();

    /** Storage flags of the type; the in-process store keeps every message. */
    int flag() default 0;
}
