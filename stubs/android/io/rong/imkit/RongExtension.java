// Stand-in for the IM SDK (io.rong): the chat's input area (input bar, plugin panel, emoji panel) as plain views.
package io.rong.imkit;

import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;

/**
 * Children: 0 the InputBar, 1 the plugin panel (the plugins of every registered extension module,
 * opened by the "+" toggle), 2 the emoji panel (opened by rc_emoticon_toggle). A tapped plugin gets
 * onClick(fragment, this).
 */
public class RongExtension extends LinearLayout {
    /**
     * A fixed list of ten emoji, unlike the real kit, whose emoji panel is built from the
     * extension modules' emoticon tabs.
     */
    private static final String[] EMOJI = {"😀", "😂", "😍", "😘", "😭", "😡", "👍", "🙏", "🌹", "❤"};

    private final Fragment fragment;
    private final Conversation.ConversationType type;
    private final InputBar bar;
    private final LinearLayout plugins;
    private final LinearLayout emoticons;

    /**
     * The real kit's RongExtension is a view built from a Context, often from layout XML, and is
     * given its fragment later by setFragment; this stub takes the fragment at construction.
     */
    public RongExtension(Fragment fragment, Conversation.ConversationType type) {
        super(fragment.getActivity());
        this.fragment = fragment;
        this.type = type;
        setOrientation(VERTICAL);
        setId(R.id.rc_extension);
        bar = new InputBar(getContext());
        plugins = panel();
        emoticons = panel();
        addView(bar);
        addView(plugins);
        addView(emoticons);

        bar.pluginToggle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                emoticons.setVisibility(GONE);
                if (plugins.getVisibility() == VISIBLE) {
                    plugins.setVisibility(GONE);
                } else {
                    showPlugins();
                }
            }
        });
        bar.emoticonToggle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                plugins.setVisibility(GONE);
                emoticons.setVisibility(emoticons.getVisibility() == VISIBLE ? GONE : VISIBLE);
            }
        });
        for (final String emoji : EMOJI) {
            TextView item = new TextView(getContext());
            item.setText(emoji);
            item.setTextSize(24);
            item.setPadding(bar.dp(6), bar.dp(6), bar.dp(6), bar.dp(6));
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    EditText edit = bar.editText;
                    edit.getText().insert(Math.max(edit.getSelectionStart(), 0), emoji);
                }
            });
            emoticons.addView(item);
        }
    }

    public void setInputBarStyle(InputBar.Style style) {
        bar.setStyle(style);
        if (style != InputBar.Style.STYLE_SWITCH_CONTAINER_EXTENSION) {
            plugins.setVisibility(GONE);
        }
    }

    private LinearLayout panel() {
        LinearLayout panel = new LinearLayout(getContext());
        panel.setOrientation(HORIZONTAL);
        panel.setVisibility(GONE);
        return panel;
    }

    private void showPlugins() {
        plugins.removeAllViews();
        for (IExtensionModule module : RongExtensionManager.getInstance().getExtensionModules()) {
            for (final IPluginModule plugin : module.getPluginModules(type)) {
                LinearLayout item = new LinearLayout(getContext());
                item.setOrientation(VERTICAL);
                item.setGravity(Gravity.CENTER_HORIZONTAL);
                item.setPadding(bar.dp(12), bar.dp(12), bar.dp(12), bar.dp(12));
                ImageView icon = new ImageView(getContext());
                icon.setImageDrawable(plugin.obtainDrawable(getContext()));
                item.addView(icon, bar.dp(48), bar.dp(48));
                TextView title = new TextView(getContext());
                title.setText(plugin.obtainTitle(getContext()));
                item.addView(title);
                item.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        plugins.setVisibility(GONE);
                        plugin.onClick(fragment, RongExtension.this);
                    }
                });
                plugins.addView(item);
            }
        }
        plugins.setVisibility(VISIBLE);
    }
}
