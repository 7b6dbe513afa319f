/*
 * Loads bitmaps, URLs, resource ids and path strings into ImageViews through Glide. Each load
 * method, and the pause/resume pair, first swaps a null or destroyed Activity context for the
 * application context. A dp of 0 means no rounding. Any other dp applies the centerCrop and
 * error-image options from getRequestOptions plus a RoundedCornerTransform of that dp. Most
 * branches also add a shared cross-fade held in the Holder class. roundedBitmap is a separate
 * static helper that decodes a drawable at reduced size and paints it into a rounded bitmap.
 */
package app.image;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.norvanex.modulebase.globalvariable.BaseApplication;

import java.util.HashMap;

import com.bumptech.glide.request.RequestOptions;

import app.util.DeviceUtils;
import app.util.RoundedCornerTransform;

import com.bumptech.glide.RequestBuilder;

public class ImageLoader {
    private String tag = "ImageLoader";

    /**
     * Holder idiom: the singleton, the cross-fade factory and the options cache are created only
     * when Holder is first accessed. JVM class initialization runs that creation once.
     */
    private static class Holder {
        private static final ImageLoader INSTANCE = new ImageLoader();
        private static final com.bumptech.glide.request.transition.DrawableCrossFadeFactory defaultOptions = new com.bumptech.glide.request.transition.DrawableCrossFadeFactory.Builder().setCrossFadeEnabled(true).build();
        /**
         * Keyed by the dp value passed to getRequestOptions. Entries are never removed.
         */
        private static final HashMap<Integer, RequestOptions> optionsCache = new HashMap<>();
    }


    /** Glide's request manager for the given context or view. */
    public static com.bumptech.glide.RequestManager with(Context context) { return com.bumptech.glide.Glide.with(context); }

    public static com.bumptech.glide.RequestManager with(android.view.View view) { return com.bumptech.glide.Glide.with(view); }

    public static ImageLoader getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Decodes with inSampleSize 2, so a 400x300 resource becomes 200x150, and with RGB_565 to use
     * fewer bytes per pixel. It then paints the result through a clamped BitmapShader into a
     * rounded copy. Returns null when decoding yields no bitmap.
     */
    public static Bitmap roundedBitmap(Context context, int drawableId, float percentage) {


        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 2; // 可以根据需要进行调整
        options.inPreferredConfig = Bitmap.Config.RGB_565; // 可以根据需要进行调整


        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), drawableId, options);
        if (bitmap == null) {
            return null;
        }

        try {
            // The output uses ARGB_8888 because RGB_565 has no alpha channel, and the area outside
            // the rounded corners must stay transparent.
            Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);
            final Paint paint = new Paint();
            paint.setAntiAlias(true);
            final BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            paint.setShader(shader);
            final RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
            // The radius is a percentage of half the width. For a width of 200 and a percentage of
            // 50, 50 * 200 / 200 = 50. A percentage of 100 gives width / 2, so a square source
            // becomes a circle.
            float radius = percentage * bitmap.getWidth() / 200;
            canvas.drawRoundRect(rect, radius, radius, paint);
            return output;
        } finally {
            // Runs on both the normal and the exceptional path. The decoded source belongs to this
            // method and is no longer needed once it has been drawn into the output.
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }


    /**
     * Cached per dp value, but the options built do not depend on dp; the rounding is added by
     * callers through transform.
     */
    public RequestOptions getRequestOptions(int dp) {
        try {
            RequestOptions cachedOptions = Holder.optionsCache.get(dp);
            if (cachedOptions != null) {
                return cachedOptions;
            }

            RequestOptions requestOptions = new RequestOptions()
                    .centerCrop()
                    .error(com.norvanex.modulenetrequest.R.mipmap.bar_ua);

            Holder.optionsCache.put(dp, requestOptions);
            return requestOptions;
        } catch (Exception e) {
            // The fallback builds the same options but does not cache them.
            e.printStackTrace();
            return new RequestOptions()
                    .centerCrop()
                    .error(com.norvanex.modulenetrequest.R.mipmap.bar_ua);
        }
    }


    public void loadBitmap(Context c, Bitmap resource, ImageView into, int dp) {
        // 检查context是否有效
        if (c == null) {
            // Glide.with throws on a destroyed Activity, so null and destroyed activities both
            // fall back to the application context. Loads made this way follow the application
            // lifecycle rather than a screen's. The other load methods repeat this fallback.
            c = BaseApplication.getAppContext();
        } else if (c instanceof Activity && ((Activity) c).isDestroyed()) {
            c = BaseApplication.getAppContext();
        }

        Context finalContext = c;
        // With dp 0 the bitmap is loaded as is, with the cross-fade. Otherwise the cached options
        // get a RoundedCornerTransform of dp built with the resolved context.
        if (dp == 0) {
            com.bumptech.glide.Glide.with(finalContext)
                    .load(resource)
                    .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade(Holder.defaultOptions))
                    .into(into);
        } else {
            com.bumptech.glide.Glide.with(finalContext)
                    .load(resource)
                    .apply(getRequestOptions(dp).transform(new RoundedCornerTransform(finalContext, dp)))
                    .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade(Holder.defaultOptions))
                    .into(into);

        }
    }

    /**
     * Same two branches as loadBitmap. Any exception while building or starting the request is
     * printed rather than passed to the caller.
     */
    public void loadUrl(Context c, String url, ImageView into, int dp) {
        try {
            // 检查context是否有效
            if (c == null) {
                c = BaseApplication.getAppContext();
            } else if (c instanceof Activity && ((Activity) c).isDestroyed()) {
                c = BaseApplication.getAppContext();
            }
            Context finalContext = c;
            if (dp == 0) {
                com.bumptech.glide.Glide.with(finalContext)
                        .load(url)
                        .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade(Holder.defaultOptions))
                        .into(into);
            } else {
                com.bumptech.glide.Glide.with(finalContext)
                        .load(url)
                        .apply(getRequestOptions(dp).transform(new RoundedCornerTransform(finalContext, dp)))
                        .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade(Holder.defaultOptions))
                        .into(into);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds IMMEDIATE priority so this request is ordered ahead of lower-priority queued loads. The
     * dp 0 branch starts from fresh RequestOptions, so it has neither centerCrop nor the error
     * image. No try/catch surrounds this method, so exceptions reach the caller.
     */
    public void loadUrlImmediate(Context c, String url, ImageView into, int dp) {
        // 检查context是否有效
        if (c == null) {
            c = BaseApplication.getAppContext();
        } else if (c instanceof Activity && ((Activity) c).isDestroyed()) {
            c = BaseApplication.getAppContext();
        }
        Context finalContext = c;
        if (dp == 0) {
            com.bumptech.glide.Glide.with(finalContext)
                    .load(url)
                    .apply(new RequestOptions().priority(com.bumptech.glide.Priority.IMMEDIATE))
                    .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade(Holder.defaultOptions))
                    .into(into);
        } else {
            com.bumptech.glide.Glide.with(finalContext)
                    .load(url)
                    .apply(getRequestOptions(dp).priority(com.bumptech.glide.Priority.IMMEDIATE).transform(new RoundedCornerTransform(finalContext, dp)))
                    .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade(Holder.defaultOptions))
                    .into(into);
        }


    }

    public void loadResource(Context c, int resource, ImageView into, int dp) {
        try {
            // 检查context是否有效
            if (c == null) {
                c = BaseApplication.getAppContext();
            } else if (c instanceof Activity && ((Activity) c).isDestroyed()) {
                c = BaseApplication.getAppContext();
            }
            Context finalContext = c;
            if (dp == 0) {
                com.bumptech.glide.Glide.with(finalContext)
                        .load(resource)
                        .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade(Holder.defaultOptions))
                        .into(into);
            } else {
                // The signature joins the resource id and dp. For dp 8 the key is the id followed
                // by ":8", and this value becomes part of Glide's cache key for the rounded load.
                // This branch has no cross-fade.
                com.bumptech.glide.signature.ObjectKey signature = new com.bumptech.glide.signature.ObjectKey(resource + ":" + dp);
                com.bumptech.glide.Glide.with(finalContext)
                        .load(resource)
                        .apply(getRequestOptions(dp).signature(signature).transform(new RoundedCornerTransform(finalContext, dp)))
                        .into(into);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Behaves like loadBitmap, but wraps everything in a try/catch, and its rounded branch has no
     * cross-fade.
     */
    public void loadBitmapSafe(Context c, Bitmap resource, ImageView into, int dp) {
        try {
            // 检查context是否有效
            if (c == null) {
                c = BaseApplication.getAppContext();
            } else if (c instanceof Activity && ((Activity) c).isDestroyed()) {
                c = BaseApplication.getAppContext();
            }
            Context finalContext = c;
            if (dp == 0) {
                com.bumptech.glide.Glide.with(finalContext)
                        .load(resource)
                        .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade(Holder.defaultOptions))
                        .into(into);
            } else {
                com.bumptech.glide.Glide.with(finalContext)
                        .load(resource)
                        .apply(getRequestOptions(dp).transform(new RoundedCornerTransform(finalContext, dp)))
                        .into(into);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With dp 0, paths starting with /storage or /data/ go to a custom target, and every other
     * string loads with the cross-fade. With any other dp, the string is loaded rounded, with no
     * path check and no cross-fade.
     */
    public void loadInto(Context c, String resource, final ImageView into, int dp) {
        try {
            // 检查context是否有效
            if (c == null) {
                c = BaseApplication.getAppContext();
            } else if (c instanceof Activity && ((Activity) c).isDestroyed()) {
                c = BaseApplication.getAppContext();
            }
            Context finalContext = c;
            if (dp == 0) {
                RequestBuilder<Drawable> builder = com.bumptech.glide.Glide.with(finalContext)
                        .load(resource);

                // A null resource makes startsWith throw. The empty catch swallows that, and the
                // default load below runs with the null value.
                try {
                    // 本地文件路径：加载到自定义目标，在回调中设置图片
                    if (resource.startsWith("/storage") || resource.startsWith("/data/")) {
                        // When DeviceUtils.isEnabled() returns true, both the disk and memory
                        // caches are skipped, so each load reads the file again.
                        if (DeviceUtils.isEnabled()) {
                            builder.apply(new RequestOptions()
                                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                                    .skipMemoryCache(true));
                        }

                        // The drawable is set in a custom target instead of through into(into), and
                        // the method returns early so the default load below does not run as well.
                        builder.into(new com.bumptech.glide.request.target.DrawableImageViewTarget(into) {
                            @Override
                            public void onResourceReady(Drawable resource, com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
                                try {
                                    into.setImageDrawable(resource);
                                }catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                            }
                        });
                        return;
                    }
                } catch (Exception e) {
                }

                // 其他地址按默认方式加载
                builder.transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade(Holder.defaultOptions))
                        .into(into);
            } else {
                com.bumptech.glide.Glide.with(finalContext)
                        .load(resource)
                        .apply(getRequestOptions(dp).transform(new RoundedCornerTransform(finalContext, dp)))
                        .into(into);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void pauseRequests(Context c) {
        if (c == null) {
            c = BaseApplication.getAppContext();
        } else if (c instanceof Activity && ((Activity) c).isDestroyed()) {
            c = BaseApplication.getAppContext();
        }
        Context finalContext = c;
        // Pauses the requests of the resolved context; clearRequests calls resumeRequests() on the same target.
        com.bumptech.glide.Glide.with(finalContext).pauseRequests();
    }

    /**
     * If the activity was destroyed between pauseRequests and this call, this resolves to the
     * application context. The activity's paused requests are then not resumed.
     */
    public void clearRequests(Context c) {
        if (c == null) {
            c = BaseApplication.getAppContext();
        } else if (c instanceof Activity && ((Activity) c).isDestroyed()) {
            c = BaseApplication.getAppContext();
        }
        Context finalContext = c;
        com.bumptech.glide.Glide.with(finalContext).resumeRequests();
    }
}
