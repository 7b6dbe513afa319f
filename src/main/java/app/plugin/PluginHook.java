/*
 * Base hook whose onHandle receives a context, an ImageLoader and a LoaderStatus, and does nothing
 * unless overridden.
 */
package app.plugin;

import android.content.Context;

import app.image.ImageLoader;
import loader.LoaderStatus;

public abstract class PluginHook
{
    public void onHandle(Context context, ImageLoader loader, LoaderStatus status)
    {
    }
}
