/*
 * Holds a builder that styles every occurrence of a target string in a text. SpanEditable.setSpan
 * can be chained for several targets, and commit returns the builder with all spans applied. The
 * enclosing TextView adds no behavior beyond its constructors.
 */
package com.obritor.ui.widget;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.util.AttributeSet;
import android.widget.TextView;

public class SpanTextView extends TextView {

    public SpanTextView(Context context) {
        super(context);
    }

    public SpanTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 给文字中出现的关键字加上样式, commit() 取结果
     */
    public static class SpanEditable {
        private final SpannableStringBuilder builder;

        public SpanEditable(String text) {
            // Null text becomes an empty builder, so later setSpan calls just find no match.
            builder = new SpannableStringBuilder(text == null ? "" : text);
        }

        public SpanEditable setSpan(String target, Object span) {
            if (TextUtils.isEmpty(target)) {
                return this;
            }
            // Searching a String snapshot works because spans never change the characters. Each
            // search starts after the previous match, so matches never overlap: "aa" in "aaa" is
            // styled once, at index 0.
            String text = builder.toString();
            int start = text.indexOf(target);
            while (start >= 0) {
                builder.setSpan(span, start, start + target.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                start = text.indexOf(target, start + target.length());
                // 同一个 span 对象只能用一次, 后面的匹配用它的副本
                if (start >= 0) {
                    // Only CharacterStyle spans can be copied with CharacterStyle.wrap, so any
                    // other span type styles just the first match.
                    if (!(span instanceof CharacterStyle)) {
                        break;
                    }
                    span = CharacterStyle.wrap((CharacterStyle) span);
                }
            }
            return this;
        }

        /**
         * Returns the builder itself, so later setSpan calls on this SpanEditable still change the
         * returned text.
         */
        public CharSequence commit() {
            return builder;
        }
    }
}
