// Stand-in for the IM SDK (io.rong): the kit's own extension module, registered by RongIM.init.
package io.rong.imkit;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;

/**
 * The stand-in kit brings no pickers of its own, so its module offers no plugins; apps put theirs
 * in a module of their own (usually a subclass) registered in its place.
 */
public class DefaultExtensionModule implements IExtensionModule {

    @Override
    public List<IPluginModule> getPluginModules(Conversation.ConversationType type) {
        return new ArrayList<>();
    }
}
