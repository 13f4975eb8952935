// Stand-in for the IM SDK (io.rong): the chat's input bar as plain views.
package io.rong.imkit;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * [anonymous chat] [edit text] [send dog food] [emoji] [plugins "+" | send]. The send toggle shows
 * while there is text; the plugin toggle while there is none and the style has the extension.
 * The ids are those the app finds: rc_edit_text, rc_emoticon_toggle, rc_send_toggle, iv_niming,
 * iv_fagouliang.
 */
public class InputBar extends LinearLayout {
    /**
     * The real kit's InputBar.Style has more values, such as STYLE_CONTAINER_EXTENSION; this stub
     * keeps only two.
     */
    public enum Style {
        /** Input with the plugin ("+") toggle. */
        STYLE_SWITCH_CONTAINER_EXTENSION,
        /** Input only. */
        STYLE_CONTAINER
    }

    final EditText editText;
    final ImageView emoticonToggle;
    final ImageView pluginToggle;
    final FrameLayout sendToggle;
    private Style style = Style.STYLE_SWITCH_CONTAINER_EXTENSION;

    /**
     * Unlike the real kit's input bar, this bar has no voice-input toggle.
     */
    InputBar(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int icon = dp(36);

        ImageView niming = new ImageView(context);
        niming.setId(R.id.iv_niming);
        niming.setVisibility(GONE);
        addView(niming, icon, icon);

        editText = new EditText(context);
        editText.setId(R.id.rc_edit_text);
        editText.setMaxLines(4);
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        ImageView dogFood = new ImageView(context);
        dogFood.setId(R.id.iv_fagouliang);
        dogFood.setImageResource(R.drawable.gouliangfale);
        dogFood.setVisibility(GONE);
        addView(dogFood, icon, icon);

        emoticonToggle = new ImageView(context);
        emoticonToggle.setId(R.id.rc_emoticon_toggle);
        emoticonToggle.setImageResource(android.R.drawable.btn_star_big_off);
        emoticonToggle.setContentDescription("表情");
        addView(emoticonToggle, icon, icon);

        pluginToggle = new ImageView(context);
        pluginToggle.setImageResource(android.R.drawable.ic_input_add);
        pluginToggle.setContentDescription("更多");
        addView(pluginToggle, icon, icon);

        sendToggle = new FrameLayout(context);
        sendToggle.setId(R.id.rc_send_toggle);
        TextView send = new TextView(context);
        send.setText("发送");
        send.setPadding(dp(8), dp(8), dp(8), dp(8));
        sendToggle.addView(send);
        addView(sendToggle);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateToggles();
            }
        });
        updateToggles();
    }

    Style getStyle() {
        return style;
    }

    void setStyle(Style style) {
        this.style = style;
        updateToggles();
    }

    private void updateToggles() {
        boolean empty = editText.length() == 0;
        sendToggle.setVisibility(empty ? GONE : VISIBLE);
        pluginToggle.setVisibility(empty && style == Style.STYLE_SWITCH_CONTAINER_EXTENSION ? VISIBLE : GONE);
    }

    int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }
}
