/*
 * Replaces the default location plugin's icon, title and click, so the panel entry opens the map
 * screen from AmapActivity instead.
 */
package com.obritor.conversation.plugin;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;

import com.obritor.dogfood.R;
import com.obritor.map.AmapActivity;

import io.rong.imkit.RongExtension;
import io.rong.imkit.plugin.DefaultLocationPlugin;

public class LocationPlugin extends DefaultLocationPlugin {

    @Override
    public Drawable obtainDrawable(Context context) {
        return context.getResources().getDrawable(R.drawable.weizhi_fa);
    }

    @Override
    public String obtainTitle(Context context) {
        return "位置";
    }

    @Override
    public void onClick(Fragment currentFragment, RongExtension extension) {
        Intent intent = new Intent(currentFragment.getActivity(), AmapActivity.class);
        // Passes the "hide" flag as true to the map screen.
        intent.putExtra("hide", true);
        // The result returns to the hosting activity under request code 4, not to this plugin.
        currentFragment.getActivity().startActivityForResult(intent, 4);
    }
}
