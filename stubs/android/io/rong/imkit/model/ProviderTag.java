// Stand-in for the IM SDK (io.rong): tells the chat list which message type a provider draws, and how.
package io.rong.imkit.model;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import io.rong.imlib.model.MessageContent;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ProviderTag {
    Class<? extends MessageContent> messageContent();

    /** Whether list summaries put the sender's name first. */
    boolean showSummaryWithName() default true;

    /** Centred rows, without portrait, e.g. for notices. */
    boolean centerInHorizontal() default false;

    boolean showPortrait() default true;
}
