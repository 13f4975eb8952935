// Stand-in for the IM SDK (io.rong): the registered extension modules, whose plugins the chat panel lists.
package io.rong.imkit;

import java.util.ArrayList;
import java.util.List;

public class RongExtensionManager {
    private static RongExtensionManager instance = new RongExtensionManager();
    private final List<IExtensionModule> modules = new ArrayList<>();

    public static RongExtensionManager getInstance() {
        return instance;
    }

    /** Called by RongIM.init: a fresh manager holding the kit's DefaultExtensionModule. */
    static void init() {
        instance = new RongExtensionManager();
        instance.modules.add(new DefaultExtensionModule());
    }

    /** The registered modules, in registration order. */
    public List<IExtensionModule> getExtensionModules() {
        return new ArrayList<>(modules);
    }

    public void registerExtensionModule(IExtensionModule module) {
        if (module != null && !modules.contains(module)) {
            modules.add(module);
        }
    }

    public void unregisterExtensionModule(IExtensionModule module) {
        modules.remove(module);
    }
}
