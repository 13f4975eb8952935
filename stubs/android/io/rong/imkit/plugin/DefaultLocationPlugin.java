// Stand-in for the IM SDK (io.rong): base of location plugins; subclasses pick the place.
package io.rong.imkit.plugin;

import android.content.Intent;

public abstract class DefaultLocationPlugin implements IPluginModule {

    /** Subclasses start their pickers from the activity, which gets the results itself. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
