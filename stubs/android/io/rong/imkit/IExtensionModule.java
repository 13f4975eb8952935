// Stand-in for the IM SDK (io.rong): a module that adds plugins to the chat's plugin panel.
package io.rong.imkit;

import java.util.List;

import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;

/**
 * The real interface also has hooks such as onInit and getEmoticonTabs.
 */
public interface IExtensionModule {
    /** The plugins this module offers in a conversation of the given type, in panel order. */
    List<IPluginModule> getPluginModules(Conversation.ConversationType type);
}
