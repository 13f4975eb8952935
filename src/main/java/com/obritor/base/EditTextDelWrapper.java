/*
 * Ties a clear button to an EditText: the button is shown only while the field has text, and
 * tapping it empties the field. The listeners hold both views, so no reference to the wrapper
 * object is needed.
 */
package com.obritor.base;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

public class EditTextDelWrapper {


    public static void wrap(View del, EditText account) {
        // The new instance is discarded; all its work happens in the constructor.
        new EditTextDelWrapper(del, account);
    }

    public EditTextDelWrapper(View del, EditText account) {
        // Sets the starting state from any text already present, since the watcher fires only on
        // later changes.
        initVisibility(del, account);
        initDelEvent(del, account);
        initEditForDel(del, account);
    }


    private void initEditForDel(final View del, final EditText account) {
        account.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (account.getText().toString().length() > 0)
                    del.setVisibility(View.VISIBLE);
                else
                    del.setVisibility(View.GONE);
            }
        });
    }

    private void initDelEvent(final View del, final EditText account) {
        del.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing the text fires afterTextChanged, which then hides this button.
                account.setText("");
            }
        });
    }

    private void initVisibility(View del, EditText account) {
        if (account.getText().toString().length() > 0)
            del.setVisibility(View.VISIBLE);
        else
            del.setVisibility(View.GONE);
    }
}
