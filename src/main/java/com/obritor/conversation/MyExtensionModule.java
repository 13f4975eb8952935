/*
 * getPluginModules ignores conversationType and never calls super. Every conversation therefore
 * gets exactly these four plugins and none of the default ones.
 */
package com.obritor.conversation;

import com.obritor.conversation.plugin.ChoosePhotoPlugin;
import com.obritor.conversation.plugin.GouLiangPlugin;
import com.obritor.conversation.plugin.LocationPlugin;
import com.obritor.conversation.plugin.TakePhotoPlugin;

import io.rong.imkit.DefaultExtensionModule;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天扩展面板：相册、拍照、位置、狗粮，替换融云默认扩展模块
 */
public class MyExtensionModule extends DefaultExtensionModule {

    @Override
    public List<IPluginModule> getPluginModules(Conversation.ConversationType conversationType) {
        // A new list and new plugin instances are built on each call, and the list keeps the order
        // in which the plugins are added.
        List<IPluginModule> pluginModules = new ArrayList<>();
        pluginModules.add(new ChoosePhotoPlugin());
        pluginModules.add(new TakePhotoPlugin());
        pluginModules.add(new LocationPlugin());
        pluginModules.add(new GouLiangPlugin());
        return pluginModules;
    }
}
