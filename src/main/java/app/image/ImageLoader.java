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

import m3.g_2;

import app.util.DeviceUtils;
import app.util.RoundedCornerTransform;

import u2.i_2;

public class ImageLoader {
    private String tag = "ImageLoader";

    /**
     * Lazy-holder singleton: the instance and shared options are created on first use of the
     * holder class. The options cache is a plain HashMap with no synchronization.
     */
    private static class Holder {
        private static final ImageLoader INSTANCE = new ImageLoader();
        private static final o3.a_2 defaultOptions = new o3.a_2.a_3().b(true).a();
        private static final HashMap<Integer, g_2> optionsCache = new HashMap<>();
    }


    public static ImageLoader getInstance() {
        return Holder.INSTANCE;
    }

    public static Bitmap roundedBitmap(Context context, int drawableId, float percentage) {


        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes at half width and half height; RGB_565 drops alpha for the source, while the
        // output is ARGB_8888 so the corners can be transparent.
        options.inSampleSize = 2; // 可以根据需要进行调整
        options.inPreferredConfig = Bitmap.Config.RGB_565; // 可以根据需要进行调整


        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), drawableId, options);
        if (bitmap == null) {
            return null;
        }

        try {
            Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);
            final Paint paint = new Paint();
            paint.setAntiAlias(true);
            final BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            paint.setShader(shader);
            final RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
            // percentage is relative to half the width. Example: width 100, percentage 50 gives
            // radius 25; percentage 100 on a square gives a circle.
            float radius = percentage * bitmap.getWidth() / 200;
            canvas.drawRoundRect(rect, radius, radius, paint);
            return output;
        } finally {
            // The decoded source is always recycled, whether drawing succeeds or throws; only the
            // output bitmap survives.
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }


    /**
     * Cached per dp value, but the options built do not depend on dp; the rounding is added by
     * callers through n0.
     */
    public g_2 getRequestOptions(int dp) {
        try {
            g_2 cachedOptions = Holder.optionsCache.get(dp);
            if (cachedOptions != null) {
                return cachedOptions;
            }

            // On any failure a fresh, uncached options object with the same settings is returned.
            g_2 requestOptions = new g_2()
                    .d()
                    .n(com.norvanex.modulenetrequest.R.mipmap.bar_ua);

            Holder.optionsCache.put(dp, requestOptions);
            return requestOptions;
        } catch (Exception e) {
            e.printStackTrace();
            return new g_2()
                    .d()
                    .n(com.norvanex.modulenetrequest.R.mipmap.bar_ua);
        }
    }


    public void loadBitmap(Context c, Bitmap resource, ImageView into, int dp) {
        // 检查context是否有效
        if (c == null) {
            c = BaseApplication.getAppContext();
        } else if (c instanceof Activity && ((Activity) c).isDestroyed()) {
            c = BaseApplication.getAppContext();
        }

        Context finalContext = c;
        // dp 0 means no rounding. Any other value applies a RoundedCornerTransform of that size.
        if (dp == 0) {
            u2.c_2.v(finalContext)
                    .w(resource)
                    .y(g3.c_2.e(Holder.defaultOptions))
                    .k(into);
        } else {
            u2.c_2.v(finalContext)
                    .w(resource)
                    .a(getRequestOptions(dp).n0(new RoundedCornerTransform(finalContext, dp)))
                    .y(g3.c_2.e(Holder.defaultOptions))
                    .k(into);

        }
    }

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
                u2.c_2.v(finalContext)
                        .A(url)
                        .y(g3.c_2.e(Holder.defaultOptions))
                        .k(into);
            } else {
                u2.c_2.v(finalContext)
                        .A(url)
                        .a(getRequestOptions(dp).n0(new RoundedCornerTransform(finalContext, dp)))
                        .y(g3.c_2.e(Holder.defaultOptions))
                        .k(into);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadUrlImmediate(Context c, String url, ImageView into, int dp) {
        // 检查context是否有效
        if (c == null) {
            c = BaseApplication.getAppContext();
        } else if (c instanceof Activity && ((Activity) c).isDestroyed()) {
            c = BaseApplication.getAppContext();
        }
        // Same as loadUrl with IMMEDIATE priority, but without the try/catch, so exceptions reach
        // the caller.
        Context finalContext = c;
        if (dp == 0) {
            u2.c_2.v(finalContext)
                    .A(url)
                    .a(new g_2().b0(u2.g_2.IMMEDIATE))
                    .y(g3.c_2.e(Holder.defaultOptions))
                    .k(into);
        } else {
            u2.c_2.v(finalContext)
                    .A(url)
                    .a(getRequestOptions(dp).b0(u2.g_2.IMMEDIATE).n0(new RoundedCornerTransform(finalContext, dp)))
                    .y(g3.c_2.e(Holder.defaultOptions))
                    .k(into);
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
                u2.c_2.v(finalContext)
                        .y(resource)
                        .y(g3.c_2.e(Holder.defaultOptions))
                        .k(into);
            } else {
                // The signature combines the resource id and dp, so the same drawable rounded
                // differently is cached as separate entries.
                p3.c_2 signature = new p3.c_2(resource + ":" + dp);
                u2.c_2.v(finalContext)
                        .y(resource)
                        .a(getRequestOptions(dp).g0(signature).n0(new RoundedCornerTransform(finalContext, dp)))
                        .k(into);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Differs from loadBitmap by catching exceptions and, when rounding, skipping the default
     * options.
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
                u2.c_2.v(finalContext)
                        .w(resource)
                        .y(g3.c_2.e(Holder.defaultOptions))
                        .k(into);
            } else {
                u2.c_2.v(finalContext)
                        .w(resource)
                        .a(getRequestOptions(dp).n0(new RoundedCornerTransform(finalContext, dp)))
                        .k(into);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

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
                i_2<Drawable> builder = u2.c_2.v(finalContext)
                        .A(resource);

                try {
                    // 本地文件路径：加载到自定义目标，在回调中设置图片
                    if (resource.startsWith("/storage") || resource.startsWith("/data/")) {
                        if (DeviceUtils.isEnabled()) {
                            builder.a(new g_2()
                                    .j(com.bumptech.glide.load.engine.i_2.NONE)
                                    .j0(true));
                        }

                        // The drawable is set in a custom target instead of through k(into), and
                        // the method returns early so the default load below does not run as well.
                        builder.h(new n3.g_2<Drawable>() {
                            @Override
                            public void c(Drawable resource, o3.d_2<? super Drawable> transition) {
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
                builder.y(g3.c_2.e(Holder.defaultOptions))
                        .k(into);
            } else {
                u2.c_2.v(finalContext)
                        .A(resource)
                        .a(getRequestOptions(dp).n0(new RoundedCornerTransform(finalContext, dp)))
                        .k(into);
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
        // Pauses the requests of the resolved context; clearRequests calls C() on the same target.
        u2.c_2.v(finalContext).B();
    }

    public void clearRequests(Context c) {
        if (c == null) {
            c = BaseApplication.getAppContext();
        } else if (c instanceof Activity && ((Activity) c).isDestroyed()) {
            c = BaseApplication.getAppContext();
        }
        Context finalContext = c;
        u2.c_2.v(finalContext).C();
    }
}
