package com.norvanex.modulefunc.activitys;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import com.norvanex.modulefunc.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Clips the image at IMAGE_URI (a path or a content/file uri) to the width/height ratio given in
 * IMAGE_KGSIZE (1 = square), taking the largest centred region, and returns the saved PNG's path
 * as CLIPPED_IMG_PATH_RESULT. Cancel returns RESULT_CANCELED.
 */
public class ImageClipperActivity extends BaseActivity {

    private Bitmap source;
    private float ratio;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_clipper);
        String uri = getIntent().getStringExtra("IMAGE_URI");
        ratio = getIntent().getFloatExtra("IMAGE_KGSIZE", 1f);
        if (ratio <= 0) {
            ratio = 1f;
        }
        source = loadBitmap(uri);
        if (source == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        ((ImageView) findViewById(R.id.iv_clip_image)).setImageBitmap(source);
        findViewById(R.id.tv_clip_cancel).setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
        findViewById(R.id.tv_clip_ok).setOnClickListener(v -> {
            String path = saveClip(clip(source, ratio));
            if (path == null) {
                setResult(RESULT_CANCELED);
            } else {
                setResult(RESULT_OK, new Intent().putExtra("CLIPPED_IMG_PATH_RESULT", path));
            }
            finish();
        });
    }

    private Bitmap loadBitmap(String uri) {
        if (uri == null) {
            return null;
        }
        if (uri.startsWith("/")) {
            return BitmapFactory.decodeFile(uri);
        }
        try (InputStream in = getContentResolver().openInputStream(Uri.parse(uri))) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
    }

    /** The largest centred region of src whose width/height equals ratio. */
    static Bitmap clip(Bitmap src, float ratio) {
        int w = src.getWidth();
        int h = src.getHeight();
        int cw = w;
        int ch = Math.round(w / ratio);
        if (ch > h) {
            ch = h;
            cw = Math.round(h * ratio);
        }
        return Bitmap.createBitmap(src, (w - cw) / 2, (h - ch) / 2, cw, ch);
    }

    private String saveClip(Bitmap bitmap) {
        File f = new File(getCacheDir(), "clip" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return f.getAbsolutePath();
        } catch (Exception e) {
            return null;
        }
    }
}
