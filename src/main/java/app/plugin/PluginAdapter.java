/*
 * Extends PluginHook with a no-op onInit that takes a LoaderConfig, and an isEnabled that returns
 * true unless overridden.
 */
package app.plugin;

import android.content.Context;

import loader.LoaderConfig;

/**
 * 抽象类
 */
public abstract class PluginAdapter extends PluginHook
{
    public void onInit(Context context, LoaderConfig cfg)
    {
    }

    public boolean isEnabled()
    {
        return true;
    }
}
