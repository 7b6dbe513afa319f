/*
 * Shows a dialog that edits a home item's title, URL and icon, and hands the edited item back
 * through a listener to save or delete. onCreate reads the arguments that newInstance packed.
 * onCreateView then wires the views, recolors them for night mode if asked, and fills them from
 * the item. The chosen icon lives in iconUri and comes from one of four sources: no icon, a
 * locally picked image, a favicon lookup built from the item's URL, or the icon the item already
 * had. Picking a local image shrinks it to at most 200 pixels a side, saves it as a PNG, uploads
 * it through HomeRemote and makes the returned URL the local choice.
 */
package com.norvanex.rainhome.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.norvanex.modulerainhome.R;
import com.norvanex.rainhome.beans.HomeItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.UUID;

import app.background.HomeRemote;

import app.util.FileUtils;

import com.bumptech.glide.request.RequestOptions;

import com.bumptech.glide.Glide;

public class IconEditDialog extends DialogFragment {

    /**
     * Both callbacks fire just before the dialog dismisses itself, and both receive the item
     * loaded from the arguments; onSave gets it after title, URL and icon have been written into
     * it.
     */
    public interface OnIconEditListener {
        void onSave(HomeItem item);

        void onDelete(HomeItem item);
    }

    /**
     * Bundle keys shared by newInstance, which writes the arguments, and onCreate, which reads
     * them back, so the two must stay in step.
     */
    private static final String ARG_ITEM = "arg_item";
    private static final String ARG_SERVICE_API = "arg_service_api";
    private static final String ARG_USERNAME = "arg_username";
    private static final String ARG_IS_NIGHT_MODE = "arg_is_night_mode";

    private HomeItem item;
    private String serviceApi;
    private String username;
    private boolean nightMode;
    /**
     * Set only through setOnEditListener and not stored in the arguments, so a dialog the system
     * recreates starts with none; its save and delete buttons then only dismiss.
     */
    private OnIconEditListener editListener;

    private EditText urlInput;
    private EditText titleInput;

    private FrameLayout emptyOption;
    private FrameLayout localOption;
    private FrameLayout networkOption;
    private FrameLayout originOption;

    private ImageView localIconView;
    private ImageView networkIconView;
    private ImageView originIconView;
    private Button cancelButton;
    private Button deleteButton;
    private Button saveButton;

    private String title = "";
    private String url = "";
    /**
     * The currently selected icon source; an empty string means no icon, and
     * updateOptionBackgrounds highlights the option whose value matches it.
     */
    private String iconUri = "";
    /**
     * Favicon lookup URL that bindItem builds from the origin of the item's URL.
     */
    private String networkIconUri = "";
    /**
     * The icon the item had when the dialog opened; the origin option is hidden when this is
     * empty.
     */
    private String originIconUri = "";
    /**
     * Holds the "local" marker until an upload succeeds, and the uploaded URL after that.
     */
    private String localKey = "local";

    /**
     * The inputs go into the arguments bundle rather than fields because arguments survive when
     * the system recreates the fragment. putSerializable requires HomeItem to be Serializable.
     */
    public static IconEditDialog newInstance(HomeItem homeItem, String serviceApiUrl, String currentUsername, boolean isNightMode) {
        IconEditDialog dialog = new IconEditDialog();
        Bundle args = new Bundle();
        args.putSerializable(ARG_ITEM, homeItem);
        args.putString(ARG_SERVICE_API, serviceApiUrl);
        args.putString(ARG_USERNAME, currentUsername);
        args.putBoolean(ARG_IS_NIGHT_MODE, isNightMode);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, item stays null, and bindItem and saveItem then return without doing
        // anything.
        if (getArguments() != null) {
            item = (HomeItem) getArguments().getSerializable(ARG_ITEM);
            serviceApi = getArguments().getString(ARG_SERVICE_API);
            username = getArguments().getString(ARG_USERNAME);
            nightMode = getArguments().getBoolean(ARG_IS_NIGHT_MODE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_edit_icon, container, false);
        // initViews must run first: applyDarkTheme recolors the inputs and the cancel button
        // through the fields it assigns, and bindItem writes into those inputs.
        initViews(view);
        if (nightMode) {
            applyDarkTheme(view);
        }
        // Setting the text in bindItem fires the text watcher, so the save button state is already
        // correct when the view is returned.
        bindItem();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog window exists once the dialog has started, so its size, gravity and
        // background are set here. The transparent background lets the layout's own rounded
        // background show.
        if (getDialog() != null && getDialog().getWindow() != null) {
            Window window = getDialog().getWindow();
            window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);
            window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        }
    }

    private void initViews(View view) {
        view.findViewById(R.id.btn_close).setOnClickListener(v -> dismiss());

        urlInput = view.findViewById(R.id.et_url);
        titleInput = view.findViewById(R.id.et_title);
        emptyOption = view.findViewById(R.id.fl_option_empty);
        localOption = view.findViewById(R.id.fl_option_local);
        networkOption = view.findViewById(R.id.fl_option_network);
        originOption = view.findViewById(R.id.fl_option_origin);
        localIconView = view.findViewById(R.id.iv_icon_local);
        networkIconView = view.findViewById(R.id.iv_icon_network);
        originIconView = view.findViewById(R.id.iv_icon_origin);
        cancelButton = view.findViewById(R.id.btn_cancel);
        deleteButton = view.findViewById(R.id.btn_delete);
        saveButton = view.findViewById(R.id.btn_save);

        // Each option reads its key when tapped, so networkIconUri and originIconUri carry the
        // values bindItem set. localKey is either the marker that opens the picker or the uploaded
        // URL.
        emptyOption.setOnClickListener(v -> selectIconSource(""));
        localOption.setOnClickListener(v -> selectIconSource(localKey));
        networkOption.setOnClickListener(v -> selectIconSource(networkIconUri));
        originOption.setOnClickListener(v -> selectIconSource(originIconUri));

        cancelButton.setOnClickListener(v -> dismiss());
        // The listener is told before dismiss; with no listener the button just closes the dialog.
        deleteButton.setOnClickListener(v -> {
            if (editListener != null) {
                editListener.onDelete(item);
            }
            dismiss();
        });
        saveButton.setOnClickListener(v -> saveItem());

        // One watcher serves both inputs and recomputes the save button on every edit.
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateSaveButton();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        urlInput.addTextChangedListener(watcher);
        titleInput.addTextChangedListener(watcher);
    }

    private void bindItem() {
        if (item == null) {
            return;
        }
        title = item.getTitle() != null ? item.getTitle() : "";
        url = item.getUrl() != null ? item.getUrl() : "";
        iconUri = item.getIconUri() != null ? item.getIconUri() : "";
        // Keeps the starting icon so the origin option can restore it after another source has
        // been chosen.
        originIconUri = iconUri;

        titleInput.setText(title);
        urlInput.setText(url);

        // The favicon URL is fixed from the URL at open time, and editing the URL field later does
        // not rebuild it. An empty URL gives an empty host parameter.
        networkIconUri = "https://icon.service.example/iconv2.php?host=" + extractOrigin(url);
        Glide.with(this)
                .load(networkIconUri)
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .into(networkIconView);

        if (!TextUtils.isEmpty(originIconUri)) {
            originOption.setVisibility(View.VISIBLE);
            Glide.with(this)
                    .load(originIconUri)
                    .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                    .into(originIconView);
        } else {
            originOption.setVisibility(View.GONE);
        }

        // A non-empty stored icon equals originIconUri, so origin is highlighted unless it also
        // equals the favicon URL, which is checked first.
        selectIconSource(iconUri);
        updateSaveButton();
    }

    /**
     * The "local" placeholder is compared before anything else. Until an upload succeeds localKey
     * is "local", and tapping the local option opens the picker instead of selecting it. After an
     * upload it holds the uploaded URL, so it is then treated like any other source Uri.
     */
    private void selectIconSource(String uri) {
        if (uri.equals("local")) {
            imagePicker.launch("image/*");
        } else {
            iconUri = uri;
            updateOptionBackgrounds();
        }
    }

    /**
     * Resets all four borders to gray, then marks at most one blue. The checks run in the order
     * empty, network, origin, local, so when two sources hold the same string the earlier one
     * wins. For example, an item whose stored icon is the favicon URL shows network selected
     * rather than origin. A value that matches none leaves all four gray.
     */
    private void updateOptionBackgrounds() {
        emptyOption.setBackgroundResource(R.drawable.shape_circle_gray_border);
        localOption.setBackgroundResource(R.drawable.shape_circle_gray_border);
        networkOption.setBackgroundResource(R.drawable.shape_circle_gray_border);
        originOption.setBackgroundResource(R.drawable.shape_circle_gray_border);
        if (TextUtils.isEmpty(iconUri)) {
            emptyOption.setBackgroundResource(R.drawable.shape_circle_blue_border);
        } else if (iconUri.equals(networkIconUri)) {
            networkOption.setBackgroundResource(R.drawable.shape_circle_blue_border);
        } else if (iconUri.equals(originIconUri)) {
            originOption.setBackgroundResource(R.drawable.shape_circle_blue_border);
        } else if (iconUri.equals(localKey)) {
            localOption.setBackgroundResource(R.drawable.shape_circle_blue_border);
        }
    }

    /**
     * The item is updated in place with the trimmed text and the current iconUri before it is
     * passed to onSave.
     */
    private void saveItem() {
        if (item == null) {
            return;
        }
        item.setTitle(titleInput.getText().toString().trim());
        item.setUrl(urlInput.getText().toString().trim());
        item.setIconUri(iconUri);
        if (editListener != null) {
            editListener.onSave(item);
        }
        dismiss();
    }

    /**
     * Save is enabled only when both trimmed fields are non-empty, and a disabled button is drawn
     * at half opacity. A title of three spaces trims to empty and keeps the button disabled.
     */
    private void updateSaveButton() {
        String t = titleInput.getText().toString().trim();
        String u = urlInput.getText().toString().trim();
        boolean enable = !TextUtils.isEmpty(t) && !TextUtils.isEmpty(u);
        saveButton.setEnabled(enable);
        saveButton.setAlpha(enable ? 1.0f : 0.5f);
    }

    /**
     * Reduces a URL to scheme plus host, so any port, path and query are dropped. Empty input
     * gives an empty string, and text that does not parse as a URL comes back unchanged.
     */
    private String extractOrigin(String raw) {
        if (TextUtils.isEmpty(raw)) {
            return "";
        }
        try {
            URL url = new URL(raw);
            return url.getProtocol() + "://" + url.getHost();
        } catch (Exception e) {
            return raw;
        }
    }

    public void setOnEditListener(OnIconEditListener listener) {
        editListener = listener;
    }

    /**
     * Doubles the sample size while both half-dimensions divided by it still reach the target,
     * which keeps the decoded bitmap at least as large as requested. It reads outWidth and
     * outHeight from the earlier bounds-only decode. Example: 1000x800 toward 200x160 gives halves
     * of 500x400. These pass at 1 and at 2 (250x200) and fail at 4 (125x100), so 4 is returned and
     * decoding yields 250x200. Images already within the target get 1.
     */
    private static int calculateSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) >= reqHeight
                    && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Disables the local option while an upload runs so a second one cannot start, and shows a
     * spinner if the layout has one. Both callbacks post to the main looper, so the view changes
     * run on the main thread whatever thread HomeRemote calls back on.
     */
    private void uploadLocalIcon(Uri uri) {
        // A null context means the fragment is not attached, so no upload is started.
        if (getContext() == null) return;

        localOption.setEnabled(false);

        // 尝试找到 ProgressBar (如果不有则忽略)
        View pb = localOption.findViewById(com.norvanex.modulerainhome.R.id.pb_loading_local);
        if (pb != null) pb.setVisibility(View.VISIBLE);

        HomeRemote.uploadImage(getContext(), uri, serviceApi, username, new HomeRemote.UploadCallback() {
            @Override
            public void onSuccess(String uploadedUrl) {
                new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> {
                    localKey = uploadedUrl; // 更新本地 Key 为 URL
                    iconUri = uploadedUrl;  // 更新当前选中的 URI

                    // 更新 UI 显示
                    if (getContext() != null) {
                        // Guarded because the dialog may have been detached before the upload
                        // finished.
                        Glide.with(IconEditDialog.this)
                                .load(uploadedUrl)
                                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                                .into(localIconView);
                    }

                    // 刷新选中状态
                    updateOptionBackgrounds();

                    // 隐藏 Loading
                    if (pb != null) pb.setVisibility(View.GONE);
                    localOption.setEnabled(true);
                    updateSaveButton();
                });
            }

            @Override
            public void onError(Exception e) {
                // On failure localKey and iconUri stay as they were, so a later tap on the local
                // option behaves as it did before this upload.
                new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> {
                    if (getContext() != null) {
                        android.widget.Toast.makeText(getContext(), "上传失败: " + e.getMessage(), android.widget.Toast.LENGTH_SHORT).show();
                    }
                    if (pb != null) pb.setVisibility(View.GONE);
                    localOption.setEnabled(true);
                });
            }
        });
    }

    /**
     * Registered in a field initializer because the activity result API requires registration
     * before the fragment is created. A cancelled pick delivers null and does nothing. The picked
     * image is first shrunk into app storage, and if that returns null the original content Uri is
     * uploaded instead.
     */
    private final ActivityResultLauncher<String> imagePicker = registerForActivityResult(new ActivityResultContracts.GetContent(), uri -> {
        if (uri != null) {
            Uri savedUri = saveScaledImage(getContext(), uri);
            if (savedUri != null) {
                // 储存成功后，直接上传到服务器
                uploadLocalIcon(savedUri);
            } else {
                // 如果压缩失败，回退到用原图上传
                uploadLocalIcon(uri);
            }
        }
    });

    /**
     * Recolors the inflated view for night mode. The root's first child gets the rounded
     * background tinted dark, every plain TextView turns white, and the two inputs and the cancel
     * button get their own colors. The null checks let it run when some of these views are absent.
     */
    private void applyDarkTheme(View view) {
        if (view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) view;
            if (vg.getChildCount() > 0) {
                View root = vg.getChildAt(0);
                root.setBackgroundResource(R.drawable.dialog_rounded_bg);
                if (root.getBackground() != null) {
                    root.getBackground().setTint(android.graphics.Color.parseColor("#1E1E1E"));
                }
            }
        }

        TextView title = view.findViewById(R.id.tv_edit_icon_head);
        if (title != null) {
            title.setTextColor(android.graphics.Color.WHITE);
        }

        ImageView closeBtn = view.findViewById(R.id.btn_close);
        if (closeBtn != null) {
            closeBtn.setColorFilter(android.graphics.Color.WHITE);
        }

        applyWhiteText(view);

        if (urlInput != null) {
            urlInput.setTextColor(android.graphics.Color.WHITE);
            urlInput.setHintTextColor(android.graphics.Color.parseColor("#888888"));
            if (urlInput.getBackground() != null) {
                urlInput.getBackground().setTint(android.graphics.Color.parseColor("#333333"));
            }
        }

        if (titleInput != null) {
            titleInput.setTextColor(android.graphics.Color.WHITE);
            titleInput.setHintTextColor(android.graphics.Color.parseColor("#888888"));
            if (titleInput.getBackground() != null) {
                titleInput.getBackground().setTint(android.graphics.Color.parseColor("#333333"));
            }
        }

        if (cancelButton != null) {
            cancelButton.setTextColor(android.graphics.Color.parseColor("#CCCCCC"));
        }
    }

    /**
     * Walks the whole view tree recursively. EditText and Button both extend TextView, so they are
     * excluded explicitly and keep the colors applyDarkTheme sets for them.
     */
    private void applyWhiteText(View v) {
        if (v instanceof TextView) {
            if (!(v instanceof EditText) && !(v instanceof Button)) {
                ((TextView) v).setTextColor(android.graphics.Color.WHITE);
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            for (int i = 0; i < vg.getChildCount(); i++) {
                applyWhiteText(vg.getChildAt(i));
            }
        }
    }

    /**
     * Decodes the same Uri twice, first for bounds only to learn the size and then for pixels with
     * a sample size, because a content stream cannot be rewound. The result is written as a new
     * PNG in the image directory from FileUtils and returned as a file Uri; any exception returns
     * null.
     */
    public static Uri saveScaledImage(Context context, Uri sourceUri) {
        try {
            InputStream inputStream = context.getContentResolver().openInputStream(sourceUri);
            if (inputStream == null) return null;

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(inputStream, null, options);
            inputStream.close();

            int originalWidth = options.outWidth;
            int originalHeight = options.outHeight;

            // BitmapFactory leaves the dimensions at -1 when the stream is not a decodable image.
            if (originalWidth == -1 || originalHeight == -1) {
                return null;
            }

            int targetWidth = originalWidth;
            int targetHeight = originalHeight;

            // Images over 200 pixels on either side are fitted into a 200x200 box with the same
            // aspect ratio. Example: 1000x800 gives ratios 0.2 and 0.25, and the smaller one makes
            // the target 200x160. Smaller images keep their size.
            if (originalWidth > 200 || originalHeight > 200) {
                float widthRatio = (float) 200 / originalWidth;
                float heightRatio = (float) 200 / originalHeight;
                float ratio = Math.min(widthRatio, heightRatio);

                targetWidth = Math.round(originalWidth * ratio);
                targetHeight = Math.round(originalHeight * ratio);
            }
            // 2. 重新打开流并进行采样解码
            // 注意：从 content resolver 重新读取
            InputStream inputStream2 = context.getContentResolver().openInputStream(sourceUri);
            options.inJustDecodeBounds = false;
            // inSampleSize only divides by powers of two, so the decoded bitmap is usually still
            // larger than the target and gets scaled exactly below.
            options.inSampleSize = calculateSampleSize(options, targetWidth, targetHeight);
            Bitmap originalBitmap = BitmapFactory.decodeStream(inputStream2, null, options);
            inputStream2.close();

            if (originalBitmap == null) {
                return null;
            }
            // 3. 精确缩放到目标尺寸
            if (originalBitmap.getWidth() != targetWidth || originalBitmap.getHeight() != targetHeight) {
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(originalBitmap, targetWidth, targetHeight, true);
                // createScaledBitmap can return its input when the sizes already match, so this
                // check avoids recycling the bitmap that is still in use.
                if (originalBitmap != scaledBitmap) {
                    originalBitmap.recycle();
                }
                originalBitmap = scaledBitmap;
            }

            // 4. 保存文件
            String iconDirPath = FileUtils.getImageDirPath();
            File iconDir = new File(iconDirPath);
            if (!iconDir.exists()) {
                iconDir.mkdirs();
            }

            // A random name means each pick writes a new file; earlier files are not removed here.
            String fileName = UUID.randomUUID().toString() + ".png";
            File destFile = new File(iconDir, fileName);

            FileOutputStream out = new FileOutputStream(destFile);
            // PNG is lossless, so the quality argument of 100 does not change the output.
            originalBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();

            return Uri.fromFile(destFile);

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
