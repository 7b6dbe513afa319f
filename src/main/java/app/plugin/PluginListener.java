/*
 * Deprecated callback interface: onStart receives the loader configuration, and onProcess receives
 * the image loader with its current status.
 */
package app.plugin;

import android.content.Context;

import app.image.ImageLoader;
import loader.LoaderConfig;
import loader.LoaderStatus;

@Deprecated
public interface PluginListener
{
    void onStart(Context context, LoaderConfig cfg);

    void onProcess(Context context, ImageLoader loader, LoaderStatus status);
}
