// Stand-in for the IM SDK (io.rong): base of picture plugins; subclasses pick the pictures.
package io.rong.imkit.plugin;

import android.content.Intent;

public abstract class ImagePlugin implements IPluginModule {

    /** Subclasses start their pickers from the activity, which gets the results itself. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
