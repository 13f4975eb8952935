/*
 * Adds a camera entry to the plugin panel that opens the photo selection screen straight in camera
 * mode, keeping the image plugin base but replacing its icon, title and click.
 */
package com.obritor.conversation.plugin;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;

import com.obritor.dogfood.R;
import com.obritor.support.uibase.PhotoSelActivity;

import io.rong.imkit.RongExtension;
import io.rong.imkit.plugin.ImagePlugin;

/**
 * 说明：拍照发送
 */
public class TakePhotoPlugin extends ImagePlugin {

    @Override
    public Drawable obtainDrawable(Context context) {
        return context.getResources().getDrawable(R.drawable.paizhao_fa);
    }

    @Override
    public String obtainTitle(Context context) {
        return "拍照";
    }

    @Override
    public void onClick(Fragment currentFragment, RongExtension extension) {
        Intent it = new Intent(currentFragment.getContext(), PhotoSelActivity.class);
        it.putExtra("isCamera", true);
        // The hosting activity gets the captured photo in its onActivityResult under request code
        // 10000.
        currentFragment.getActivity().startActivityForResult(it, 10000);
    }
}
