/*
 * Appends an input filter that rebuilds the inserted text of each edit without the code points
 * isEmoji flags, and leaves edits with none of them unchanged.
 */
package com.obritor.base;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

import java.util.Arrays;

/**
 * Keeps emoji out of a field: typed or pasted emoji characters are dropped. Filters already on
 * the field stay.
 */
public class EditTextEmojiWrapper {

    public static void wrap(EditText edit) {
        InputFilter[] old = edit.getFilters();
        // The copy is one slot longer, so the new filter goes last and runs after every filter
        // already on the field.
        InputFilter[] filters = Arrays.copyOf(old, old.length + 1);
        filters[old.length] = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Stays null while no emoji has been seen; returning null tells the framework to
                // accept source[start, end) unchanged.
                StringBuilder sb = null;
                for (int i = start; i < end; ) {
                    int cp = Character.codePointAt(source, i);
                    int len = Character.charCount(cp);
                    if (isEmoji(cp)) {
                        // On the first emoji, everything before it is copied once; after that,
                        // only code points that are not emoji are appended.
                        if (sb == null)
                            sb = new StringBuilder(source.subSequence(start, i));
                    } else if (sb != null) {
                        sb.appendCodePoint(cp);
                    }
                    i += len;
                }
                return sb;
            }
        };
        edit.setFilters(filters);
    }

    private static boolean isEmoji(int cp) {
        // Counts any code point above U+FFFF, the block U+2600 to U+27BF, the zero-width joiner
        // U+200D and the variation selectors U+FE00 to U+FE0F.
        return cp > 0xFFFF || (cp >= 0x2600 && cp <= 0x27BF) || cp == 0x200D || (cp >= 0xFE00 && cp <= 0xFE0F);
    }
}
