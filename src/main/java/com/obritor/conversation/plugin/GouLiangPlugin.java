/*
 * Adds a plugin panel entry that, on click, opens the publishing screen named by
 * FaGouLiangFaBuActivity. It implements the plugin interface directly, supplying its own icon,
 * title and click.
 */
package com.obritor.conversation.plugin;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;

import com.obritor.dogfood.R;
import com.obritor.fagouliang.FaGouLiangFaBuActivity;

import io.rong.imkit.RongExtension;
import io.rong.imkit.plugin.IPluginModule;

public class GouLiangPlugin implements IPluginModule {


    @Override
    public Drawable obtainDrawable(Context context) {
        return context.getResources().getDrawable(R.drawable.gouliangfale);
    }

    @Override
    public String obtainTitle(Context context) {
        return "狗粮";
    }

    @Override
    public void onClick(Fragment currentFragment, RongExtension extension) {
        Intent intent = new Intent(currentFragment.getContext(), FaGouLiangFaBuActivity.class);
        // The result goes to the hosting activity's onActivityResult under request code 2, which
        // is why this plugin's own onActivityResult does nothing.
        currentFragment.getActivity().startActivityForResult(intent, 2);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
