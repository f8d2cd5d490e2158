/* Stand-in for the plugin host: creates a class by name with its no-arg constructor, from the
 * app's own class loader. No plugin archives are here, so a class that is not in the app yields
 * null. */
package com.softmgr.plugin;

import android.content.Context;

public class PluginLoader {
    private static PluginLoader instance;

    private final ClassLoader classLoader;

    private PluginLoader(Context context) {
        classLoader = context.getClassLoader();
    }

    /**
     * The loader for the app. The flag has no use here, where there are no plugin archives.
     */
    public static synchronized PluginLoader getInstance(Context context, boolean update) {
        if (instance == null) {
            instance = new PluginLoader(context.getApplicationContext());
        }
        return instance;
    }

    public Object createInstance(String className) {
        try {
            return Class.forName(className, true, classLoader).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | LinkageError e) {
            return null;
        }
    }
}
