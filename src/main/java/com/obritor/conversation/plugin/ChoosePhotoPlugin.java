/*
 * Adds an album entry to the chat input's plugin panel, with its own icon and title. A click opens
 * the multi-image picker instead of the image plugin's default flow, allowing several images at
 * once.
 */
package com.obritor.conversation.plugin;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;

import com.obritor.dogfood.R;
import com.wq.imageloader.MulitImageAct;

import io.rong.imkit.RongExtension;
import io.rong.imkit.plugin.ImagePlugin;

public class ChoosePhotoPlugin extends ImagePlugin {
    /**
     * This constant is not used by onClick, which starts the picker with request code 3.
     */
    public static final int REQUEST_PHOTO = 153;

    @Override
    public Drawable obtainDrawable(Context context) {
        return context.getResources().getDrawable(R.drawable.xiangce_fa);
    }

    @Override
    public String obtainTitle(Context context) {
        return "相册";
    }

    @Override
    public void onClick(Fragment currentFragment, RongExtension extension) {
        Intent intent = new Intent(currentFragment.getActivity(), MulitImageAct.class);
        intent.putExtra("isMuit", true);
        // Caps the selection at six images.
        intent.putExtra("max", 6);
        // The activity starts the picker, not the fragment, so the result arrives in the hosting
        // activity's onActivityResult under request code 3.
        currentFragment.getActivity().startActivityForResult(intent, 3);
    }
}
