/*
 * Caps an EditText at a maximum length. When a counter TextView is given, it also shows a live
 * counter in the form current/max.
 */
package com.obritor.base;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

public class EditTextWrapper {
    private final static String LIMIT_NUMBER = "%d/%d";

    final class WrapTextWatcher implements TextWatcher {

        private TextView intro;
        private int length;

        public WrapTextWatcher(TextView intro, int length) {
            this.intro = intro;
            this.length = length;
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Counts the characters of the Editable; with length 20 and input "abc", the counter
            // reads 3/20.
            intro.setText(String.format(LIMIT_NUMBER, s.toString().length(), length));
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

    }

    private EditTextWrapper(EditText e, TextView v, int length) {
        if (v != null) {
            // The counter starts at 0 here and is updated by WrapTextWatcher on each text change.
            v.setText(String.format(LIMIT_NUMBER, 0, length));
            e.addTextChangedListener(new WrapTextWatcher(v, length));
        }
        // setFilters replaces any filters already on the EditText, and the length cap applies even
        // when no counter view is given.
        e.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
    }

    public static void wrap(EditText edit, TextView intro, int length) {
        new EditTextWrapper(edit, intro, length);
    }

}
