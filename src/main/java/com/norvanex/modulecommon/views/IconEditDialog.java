/*
 * Builds a bottom-sheet dialog for editing a launcher icon: its URL, long title, short centre
 * title, text colours, and either a bundled "bd" background or a picture. The result is saved
 * through a callback, or pinned as a home-screen shortcut. The constructor inflates and wires
 * every view through bindViews. show4 then fills the views from the shared iconBean and attaches
 * the mode and title listeners, and every dismissal reports that bean to onEditFinished and
 * unregisters from EventBus. Image, mode and colour edits are written into iconBean as they
 * happen, and collectInput copies the text fields in only when the confirm button is pressed.
 * Local pictures arrive through IconUpdateEvent or through onActivityResult, which chains a
 * permission or picker request (7587) into the clipper (7588).
 */
package com.norvanex.modulecommon.views;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.browser.ShortcutHelper;

import app.util.AppUtils;
import app.util.FileUtils;
import app.util.RoundedCornerTransform;
import app.util.StringTools;
import app.util.UrlUtils;

import app.database.dao.LauncherIconDao;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.example.moduledatabase.sql.model.CollectDetailBean;
import com.example.moduledatabase.sql.model.LauncherIconBean;
import com.example.moduledatabase.sql.model.LauncherIconTitleBean;
import com.example.moduledatabase.sql.model.MiniProgramEvent;
import com.geek.thread.GeekThreadPools;
import com.google.gson.Gson;
import com.jrummyapps.android.colorpicker.ColorPickerDialog;
import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.interfaces.OnInputDialogButtonClickListener;
import com.kongzue.dialog.interfaces.OnShowListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.InputDialog;
import com.norvanex.modulebase.events.IconUpdateEvent;
import com.norvanex.modulebase.events.ShowToastMessageEvent;
import com.norvanex.modulebase.events.UpdateGridFirstEvent;
import com.norvanex.modulecommon.R;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulefunc.activitys.ImageClipperActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.greenrobot.eventbus.ThreadMode;

/**
 * Passing a non-null IconEditCallback turns the dialog into an editor with save, delete and
 * add-to-home buttons. With a null callback, the confirm button only creates a shortcut.
 */
public class IconEditDialog {

    private Activity activity;
    private View centerTitleLayout;
    private TextView centerTitleText;
    /**
     * Shows the image loaded from UrlUtils.getIconUrl for the icon's URL. It is hidden when that
     * load fails, and tapping it makes that URL the icon picture.
     */
    private ImageView netImage;
    private ViewGroup contentLayout;
    /**
     * Short title drawn over the preview in text mode. Typing in titleInput after show4 replaces
     * it with the first glyph of the long title.
     */
    private EditText simpleTitleInput;
    private EditText titleInput;
    /**
     * Preview of the bundled "bd" background. Tapping it opens LauncherIconHolder's editor, whose
     * selection replaces iconBean.
     */
    private ImageView bgImage;
    private LinearLayout selectTextLayout;
    /**
     * Preview of the current icon picture. Tapping it starts the 7587 permission/picker round trip
     * handled in onActivityResult.
     */
    private ImageView iconImage;
    private LinearLayout bgColorLayout;
    private LinearLayout centerColorLayout;
    private LinearLayout bottomColorLayout;
    private View centerTextColorView;
    private View bottomTextColorView;
    private TextView urlText;
    /**
     * Inflated dialog layout. Its rl_view child is snapshotted by captureView to become the
     * shortcut bitmap.
     */
    private ViewGroup rootView;
    private per.goweii.anylayer.dialog.DialogLayer anyLayer;
    /**
     * Null when only shortcut creation is wanted. Checked in bindViews to show the edit-only
     * buttons, and on confirm and on dismissal.
     */
    private final IconEditCallback listener;
    /**
     * Path of the latest local picture. It is set by loadLocalImage and reapplied as the icon when
     * localImage is tapped.
     */
    private String imagePath;
    private ImageView localImage;

    /**
     * Forwarded only to createMiniProgramShortcut, which is used when the edited bean's id is -1.
     */
    private MiniProgramEvent event;

    public interface IconEditCallback {

        /**
         * Called from the layer's onDismissed, so it runs after every dismissal: cancel, back key,
         * outside touch, save or delete. It receives whatever iconBean holds at that moment.
         */
        void onEditFinished(LauncherIconBean resultBean);

        //return true 就拦截了保持正常拦截
        boolean onSaveIntercept(LauncherIconBean resultBean);
    }

    /**
     * launcherIcon must carry a title, because bindViews reads its colours at once. A non-empty
     * image that does not start with "bd" is remembered as originalImagePath, so switching back to
     * picture mode restores it. Any exception from reading the title here is only printed.
     */
    public IconEditDialog(Activity activity, LauncherIconBean launcherIcon, MiniProgramEvent event, IconEditCallback listener) {
        this.event = event;
        this.iconBean = launcherIcon;
        this.listener = listener;
        try {
            String img = launcherIcon.getTitle().getImg();
            if (!TextUtils.isEmpty(img) && !img.startsWith("bd")) {
                originalImagePath = launcherIcon.getTitle().getImg();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.activity = activity;
        bindViews(launcherIcon);
    }

    /**
     * Does nothing if the layer is already showing. EventBus registration lasts until onDismissed
     * unregisters, so onIconUpdateEvent only receives events while the dialog is open.
     */
    public void show4() {
        if (!anyLayer.isShown()) {
            anyLayer.show();
            if (!org.greenrobot.eventbus.EventBus.getDefault().isRegistered(this)) {
                org.greenrobot.eventbus.EventBus.getDefault().register(this);
            }
            try {
                if (iconBean == null) {
                    LauncherIconBean launcherIconBean = new LauncherIconBean();
                    launcherIconBean.setId(99999);
                    launcherIconBean.setUrl("");
                    LauncherIconTitleBean launcherIconTitleBean = new LauncherIconTitleBean();
                    launcherIconTitleBean.setTitle("");
                    launcherIconTitleBean.setMode(0);
                    launcherIconTitleBean.setImg("bg0");
                    launcherIconTitleBean.setColorbg(activity.getResources().getColor(R.color.myyellow));
                    launcherIconTitleBean.setColortitle(activity.getResources().getColor(R.color.white));
                    launcherIconBean.setTitle(launcherIconTitleBean);
                }
                // The mode listener and title watcher are detached before the views are refilled.
                // Without this, refreshPreview's check() and setText calls would fire them and
                // overwrite the bean's image, mode and short title.
                modeGroup.setOnCheckedChangeListener(null);
                if (titleWatcher != null) {
                    titleInput.removeTextChangedListener(titleWatcher);
                }
                urlText.setText(iconBean.getUrl());
                // The 30 passed to RoundedCornerTransform is the same in every Glide request in
                // this class. Caching is off so a changed image is fetched again.
                com.bumptech.glide.request.RequestOptions requestOptions1 = new com.bumptech.glide.request.RequestOptions()
                        .transform(new RoundedCornerTransform(activity, 30))
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE);

                // Only an image path under /storage/emulated counts as a local picture and gets a
                // thumbnail in localImage; any other value hides it.
                String img = iconBean.getTitle().getImg();
                if (img.startsWith("/storage/emulated")) {
                    loadLocalImage(img);
                } else {
                    localImage.setVisibility(View.GONE);
                }
                // A failed load hides netImage. Returning false from both callbacks lets Glide
                // still handle the target as usual.
                com.bumptech.glide.Glide.with(netImage.getContext()).load(UrlUtils.getIconUrl(iconBean.getUrl()))
                        .apply(requestOptions1)
                        .listener(new com.bumptech.glide.request.RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, com.bumptech.glide.request.target.Target<Drawable> target, boolean isFirstResource) {
                                netImage.setVisibility(View.GONE);
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, com.bumptech.glide.request.target.Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                                return false;
                            }
                        })
                        .into(netImage);
                // Passing false lets refreshPreview check the matching radio button; the mode
                // listener was removed just above, so it is not triggered.
                refreshPreview(false);
                applyModeVisibility(iconBean.getTitle().getMode() == 0 ? R.id.rb_txt : R.id.rb_pic);

                // Picture mode restores originalImagePath, or shows the add placeholder and stores
                // "" when there is none. An empty image makes refreshPreview skip loading. Text
                // mode stores "bd0", which refreshPreview turns into the mipmap name "icon_bd0"
                // for both previews.
                modeListener = (group, checkedId) -> {
                    if (checkedId == R.id.rb_pic) {
                        if (TextUtils.isEmpty(originalImagePath)) {
                            iconImage.setImageResource(R.mipmap.pic_add);
                        } else {
                            updateIconImage(originalImagePath);
                        }
                        iconBean.getTitle().setImg(originalImagePath);
                        iconBean.getTitle().setMode(1);
                    } else {
                        iconBean.getTitle().setImg("bd0");
                        iconBean.getTitle().setMode(0);
                    }
                    applyModeVisibility(checkedId);
                    // true keeps refreshPreview from calling check() on the group whose listener
                    // is running.
                    refreshPreview(true);
                };
                modeGroup.setOnCheckedChangeListener(modeListener);
                // Keeps the short title equal to the first glyph of the long title, as computed by
                // StringTools.firstGlyph. For example, typing "Weather" sets the short title to
                // StringTools.firstGlyph("Weather").
                titleWatcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        try {
                            String titleText = titleInput.getText().toString();
                            simpleTitleInput.setText(StringTools.firstGlyph(titleText));

                        } catch (Exception e) {
                        }
                    }
                };
                titleInput.addTextChangedListener(titleWatcher);
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
            // In night mode the header text is forced to white.
            if (BaseApplication.getAppContext().isNightMode()) {
                TextView title = rootView.findViewById(R.id.tv_title);
                title.setTextColor(Color.WHITE);
            }
        }
    }

    /**
     * Last picture path that did not start with "bd". updateIconImage updates it, and the
     * picture-mode branch of the mode listener reads it.
     */
    private String originalImagePath = "";
    /**
     * Kept in a field so show4 and the background-editor callback can detach it while refilling
     * views and then reattach it.
     */
    private RadioGroup.OnCheckedChangeListener modeListener;
    private TextWatcher titleWatcher;
    /**
     * Bean being edited. The image, mode and colour handlers change it directly, and collectInput
     * writes the texts into it before it is handed to the callback.
     */
    LauncherIconBean iconBean;

    private RadioGroup modeGroup;

    /**
     * Makes url both the bean's image and the remembered originalImagePath, then previews it. The
     * placeholder and error image keep the add icon visible while loading or after a failure.
     */
    private void updateIconImage(String url) {
        iconBean.getTitle().setImg(url);
        originalImagePath = url;
        com.bumptech.glide.request.RequestOptions requestOptions = new com.bumptech.glide.request.RequestOptions()
                .placeholder(R.mipmap.pic_add)
                .error(R.mipmap.pic_add)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .transform(new RoundedCornerTransform(activity, 30));

        com.bumptech.glide.Glide.with(iconImage.getContext())
                .load(url)
                .apply(requestOptions)
                .into(iconImage);
    }

    private void selectPanel(int type) {
    }

    /**
     * Redraws both previews and the text fields from iconBean. Any non-empty image not starting
     * with "bd" forces mode 1, so a stored picture always wins over text mode.
     */
    private void refreshPreview(boolean skipDynamicTree) {
        LauncherIconBean launcherIcon = iconBean;
        String img = launcherIcon.getTitle().getImg();
        if (!TextUtils.isEmpty(img) && !img.startsWith("bd")) {
            launcherIcon.getTitle().setMode(1);
        }

        com.bumptech.glide.request.RequestOptions settingRequestOptions = new com.bumptech.glide.request.RequestOptions()
                .placeholder(R.mipmap.pic_add)
                .error(R.mipmap.pic_add)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .transform(new RoundedCornerTransform(activity, 30));
        LauncherIconTitleBean title = launcherIcon.getTitle();
        if (!TextUtils.isEmpty(title.getImg())) {
            // A "bd" value names a bundled mipmap: "bd3" is looked up as "icon_bd3". It fills both
            // the icon and the background preview.
            if (title.getImg().startsWith("bd")) {
                try {
                    com.bumptech.glide.Glide.with(iconImage.getContext())
                            .load(activity.getResources().getIdentifier("icon_" + title.getImg(), "mipmap", activity.getPackageName()))
                            .apply(settingRequestOptions)
                            .into(iconImage);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                com.bumptech.glide.request.RequestOptions imageUptionsBGLocal = new com.bumptech.glide.request.RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .transform(new RoundedCornerTransform(activity, 30));
                int id = activity.getResources().getIdentifier("icon_" + img, "mipmap", activity.getPackageName());
                com.bumptech.glide.Glide.with(bgImage.getContext()).load(id)
                        .apply(imageUptionsBGLocal)
                        .into(bgImage);
            } else if (title.getImg().startsWith("http")) {
                com.bumptech.glide.Glide.with(iconImage.getContext()).load(launcherIcon.getTitle().getImg())
                        .apply(settingRequestOptions)
                        .into(iconImage);
            } else {
                // Any other non-empty value is treated as a file path and decoded here before
                // being passed to Glide.
                try {
                    Bitmap bitmap = BitmapFactory.decodeFile(title.getImg(), null);
                    com.bumptech.glide.Glide.with(iconImage.getContext()).load(bitmap)
                            .apply(settingRequestOptions)
                            .into(iconImage);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        simpleTitleInput.setTextColor(launcherIcon.getTitle().getColorstitle());
        simpleTitleInput.setText(launcherIcon.getTitle().getStitle());
        // Set after the short title, so while titleWatcher is attached (as when the mode listener
        // calls this), the short title ends up as the first glyph of the long title rather than
        // the stored one.
        titleInput.setText(launcherIcon.getTitle().getTitle());
        titleInput.setTextColor(launcherIcon.getTitle().getColortitle());
        if (launcherIcon.getTitle().getMode() == 0) {
            simpleTitleInput.setVisibility(View.VISIBLE);
            // Callers that pass false must have detached the mode listener first, or check() would
            // run it and rewrite the bean's image and mode.
            if (!skipDynamicTree) {
                modeGroup.check(R.id.rb_txt);
            }
        } else {
            simpleTitleInput.setVisibility(View.INVISIBLE);
            if (!skipDynamicTree) {
                modeGroup.check(R.id.rb_pic);
            }
        }
    }

    /**
     * Snapshots a view through its drawing cache. Disabling then enabling the cache forces a fresh
     * build instead of reusing stale content. The copy made by createBitmap survives the
     * destroyDrawingCache call that follows.
     */
    private Bitmap captureView(View view) {
        try {
            view.destroyDrawingCache();
            view.setDrawingCacheEnabled(false);
            view.setDrawingCacheEnabled(true);
            view.buildDrawingCache();//启用DrawingCache并创建位图
        } catch (Exception e) {
            e.printStackTrace();
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache()); //创建一个DrawingCache的拷贝
        view.destroyDrawingCache();
        return bitmap;
    }

    public void dismiss() {
        if (anyLayer.isShown()) {
            anyLayer.dismiss();
        }
    }

    /**
     * A null bitmap is ignored and the current preview is kept.
     */
    public void setPreviewBitmap(Bitmap bitmap) {
        if (null != bitmap) {
            com.bumptech.glide.request.RequestOptions settingRequestOptions = new com.bumptech.glide.request.RequestOptions()
                    .placeholder(R.mipmap.pic_add)
                    .error(R.mipmap.pic_add);
            com.bumptech.glide.Glide.with(iconImage.getContext()).load(bitmap)
                    .apply(settingRequestOptions)
                    .into(iconImage);
        }
    }

    /**
     * Runs on the main thread while registered between show4 and dismissal. A path that fails to
     * decode is ignored. Otherwise the picture is previewed, then recorded as imagePath, shown in
     * localImage, and made the icon image through updateIconImage.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onIconUpdateEvent(IconUpdateEvent event) {
        if (!TextUtils.isEmpty(event.getImagePath())) {
            Bitmap bitmap = BitmapFactory.decodeFile(event.getImagePath(), null);
            if (null != bitmap) {
                com.bumptech.glide.request.RequestOptions requestOptions1 = new com.bumptech.glide.request.RequestOptions()
                        .centerCrop()
                        .transform(new RoundedCornerTransform(iconImage.getContext(), 30))
                        .placeholder(R.mipmap.pic_add)
                        .error(R.mipmap.pic_add);
                com.bumptech.glide.Glide.with(iconImage.getContext()).load(bitmap)
                        .apply(requestOptions1)
                        .into(iconImage);
                imagePath = event.getImagePath();
                loadLocalImage(imagePath);
                updateIconImage(imagePath);
                localImage.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Runs once from the constructor. It inflates the layout, wires every click, focus and text
     * listener, and builds the bottom layer. Views read later by show4 and refreshPreview are
     * bound only here, so this must finish before show4 is called.
     */
    public void bindViews(LauncherIconBean launcherIcon1) {
        rootView = (ViewGroup) View.inflate(activity, R.layout.dialog_vip_icon, null);
        localImage = rootView.findViewById(R.id.iv_local);
        localImage.setOnClickListener(view -> {
            updateIconImage(this.imagePath);
        });
        // Unlike the confirm button, this creates the shortcut straight from the visible views
        // without calling collectInput or the callback. The bean is not updated, apart from the
        // URL in the mini program case.
        rootView.findViewById(R.id.ll_addtohome).setOnClickListener(view -> {
            String url = urlText.getText().toString();
            // An empty URL, then an empty title, aborts the action. Focus and the soft keyboard
            // are moved to the field that needs filling.
            if (TextUtils.isEmpty(url)) {
                urlText.requestFocus();
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(urlText, 0);
                return;
            }

            String title = this.titleInput.getText().toString();
            if (TextUtils.isEmpty(title)) {
                titleInput.requestFocus();
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(titleInput, 0);
                return;
            }

            Bitmap rlyouview = captureView(this.rootView.findViewById(R.id.rl_view));

            // An id of -1 marks a mini program entry. Its bean takes the typed URL and the
            // shortcut is created with the stored event; every other id gets a plain shortcut.
            if (launcherIcon1 != null && launcherIcon1.getId() == -1) {
                launcherIcon1.setUrl(url);
                ShortcutHelper.createMiniProgramShortcut(activity, title, rlyouview, url, event, "cn.vellanex.MainActivity");
                dismiss();
            } else {
                ShortcutHelper.createShortcut(activity, title, rlyouview, url, "cn.vellanex.MainActivity");
                dismiss();
            }
        });

        netImage = rootView.findViewById(R.id.iv_net);
        netImage.setOnClickListener(view -> {
            // Uses the URL of the bean given to the constructor, not the URL currently typed.
            updateIconImage(UrlUtils.getIconUrl(launcherIcon1.getUrl()));
        });
        contentLayout = rootView.findViewById(R.id.linearLayout);
        urlText = rootView.findViewById(R.id.et_url);
        rootView.findViewById(R.id.ll_url).setOnClickListener(v -> {
            InputDialog inputDialog = InputDialog.build((AppCompatActivity) activity)
                    .setTitle(R.string.app_path).setMessage(null)
                    .setInputText(this.urlText.getText().toString())
                    .setOkButton(com.norvanex.modulewebbase.R.string.sure, new OnInputDialogButtonClickListener() {
                        @Override
                        public boolean onClick(BaseDialog baseDialog, View v, String inputStr) {
                            // An empty entry returns true and leaves the field unchanged; a
                            // non-empty entry is copied and false is returned.
                            if (TextUtils.isEmpty(inputStr)) return true;

                            urlText.setText(inputStr);
                            return false;
                        }
                    }).setCancelButton(com.norvanex.modulewebbase.R.string.cancel)
                    .setHintText(com.norvanex.modulewebbase.R.string.please_input)
                    .setCancelable(true).setOnShowListener(new OnShowListener() {
                        @Override
                        public void onShow(BaseDialog baseDialog) {
                            if (baseDialog instanceof InputDialog) {
                                InputDialog inputDialog = (InputDialog) baseDialog;
                                // The keyboard is requested through the application handler 500 ms
                                // after the input dialog reports it is shown, not immediately.
                                BaseApplication.getAppContext().getHandler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        inputDialog.showKeyBord((AppCompatActivity) activity);
                                    }
                                }, 500);
                            }
                        }
                    });
            inputDialog.show();

        });

        TextView titleText = rootView.findViewById(R.id.et_title);
        rootView.findViewById(R.id.ll_title).setOnClickListener(v -> {

            InputDialog inputDialog = InputDialog.build((AppCompatActivity) activity).setInputText(titleText.getText().toString())
                    .setTitle(R.string.app_path).setMessage(null)
                    .setOkButton(com.norvanex.modulewebbase.R.string.sure, new OnInputDialogButtonClickListener() {
                        @Override
                        public boolean onClick(BaseDialog baseDialog, View v, String inputStr) {
                            if (TextUtils.isEmpty(inputStr)) {
                                return true;
                            } else {
                                // Writing titleInput also fires its watcher, which would copy the
                                // same text to titleText; setting it again here is harmless.
                                IconEditDialog.this.titleInput.setText(inputStr);
                                titleText.setText(inputStr);
                                return false;
                            }
                        }
                    }).setCancelButton(com.norvanex.modulewebbase.R.string.cancel)
                    .setHintText(com.norvanex.modulewebbase.R.string.please_input)
                    .setCancelable(true).setOnShowListener(new OnShowListener() {
                        @Override
                        public void onShow(BaseDialog baseDialog) {
                            if (baseDialog instanceof InputDialog) {
                                InputDialog inputDialog = (InputDialog) baseDialog;
                                BaseApplication.getAppContext().getHandler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        inputDialog.showKeyBord((AppCompatActivity) activity);
                                    }
                                }, 500);
                            }
                        }
                    });
            inputDialog.show();
        });

        centerTitleLayout = rootView.findViewById(R.id.ll_center_title);
        centerTitleText = rootView.findViewById(R.id.et_center_title);
        centerTitleLayout.setOnClickListener(v -> {
            InputDialog inputDialog = InputDialog.build((AppCompatActivity) activity)
                    .setTitle(R.string.center_text).setMessage(null)
                    .setInputText(this.centerTitleText.getText().toString())
                    .setOkButton(com.norvanex.modulewebbase.R.string.sure, new OnInputDialogButtonClickListener() {
                        @Override
                        public boolean onClick(BaseDialog baseDialog, View v, String inputStr) {
                            if (TextUtils.isEmpty(inputStr)) return true;
                            // Writing simpleTitleInput fires its watcher, which mirrors the text
                            // into centerTitleText as well.
                            simpleTitleInput.setText(inputStr);
                            centerTitleText.setText(inputStr);
                            return false;
                        }
                    }).setCancelButton(com.norvanex.modulewebbase.R.string.cancel)
                    .setHintText(com.norvanex.modulewebbase.R.string.please_input)
                    .setCancelable(true).setOnShowListener(new OnShowListener() {
                        @Override
                        public void onShow(BaseDialog baseDialog) {
                            if (baseDialog instanceof InputDialog) {
                                InputDialog inputDialog = (InputDialog) baseDialog;
                                BaseApplication.getAppContext().getHandler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        inputDialog.showKeyBord((AppCompatActivity) activity);
                                    }
                                }, 500);
                            }
                        }
                    });
            inputDialog.show();
        });

        ((ConstraintLayout) rootView.findViewById(R.id.cl_left)).setOnClickListener(v -> {
            selectPanel(0);
            ((TextView) rootView.findViewById(R.id.tv_msg)).setText(R.string.selecebg);
        });

        iconImage = rootView.findViewById(R.id.civ_img);
        rootView.findViewById(R.id.iv_local_select).setOnClickListener(view -> {
            // 7587 is the request code that onActivityResult matches to continue to the clipper.
            // The icon preview below uses the same request.
            FileUtils.requestPermission(activity, 7587, activity.getString(R.string.permission_icon));
        });
        iconImage.setOnClickListener(view -> {
            FileUtils.requestPermission(activity, 7587, activity.getString(R.string.permission_icon));
        });

        simpleTitleInput = rootView.findViewById(R.id.tv_simple);
        simpleTitleInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    selectPanel(1);
                    ((TextView) rootView.findViewById(R.id.tv_msg)).setText(R.string.selecetxt);
                }
            }
        });
        // Mirrors the short title into the centre-text row so the row always shows what the
        // preview shows.
        simpleTitleInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                centerTitleText.setText(editable.toString());
            }
        });
        titleInput = rootView.findViewById(R.id.item_title);
        titleInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    selectPanel(2);
                    ((TextView) rootView.findViewById(R.id.tv_msg)).setText(R.string.selecetxt);
                }
            }
        });

        titleInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                try {
                    String title = editable.toString();
                    // The equality check skips a redundant setText when the title dialog has
                    // already written the same text to titleText.
                    if (!TextUtils.equals(title, titleText.getText())) {
                        titleText.setText(title);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        TextView selectConfirm = rootView.findViewById(R.id.btn_selectPositive);
        TextView titleView = rootView.findViewById(R.id.tv_title);
        View delete = rootView.findViewById(R.id.tv_delete);

        // Edit mode: relabels the confirm button and the header, and reveals delete and
        // add-to-home.
        if (listener != null) {
            selectConfirm.setText(R.string.save);
            titleView.setText(R.string.edit_s);
            delete.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.ll_addtohome).setVisibility(View.VISIBLE);
            delete.setOnClickListener(v -> {
                AppUtils.showMessage(activity, -1, R.string.tip, R.string.download_delete_waring, new OnDialogButtonClickListener() {
                    @Override
                    public boolean onClick(BaseDialog baseDialog, View v) {
                        // The row is deleted by id on a worker thread, and UpdateGridFirstEvent is
                        // posted once the deletion finishes. The dialog is dismissed without
                        // waiting for it.
                        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
                            @Override
                            public void run() {
                                LauncherIconDao.deleteById(iconBean.getId());
                                org.greenrobot.eventbus.EventBus.getDefault().post(new UpdateGridFirstEvent());
                            }
                        });
                        dismiss();
                        return false;
                    }
                });
            });
        }

        // Validates URL then title like the add-to-home button, then copies the inputs into
        // iconBean.
        selectConfirm.setOnClickListener(view -> {
            String url = urlText.getText().toString();
            if (TextUtils.isEmpty(url)) {
                urlText.requestFocus();
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(urlText, 0);
                return;
            }

            String title = this.titleInput.getText().toString();
            if (TextUtils.isEmpty(title)) {
                titleInput.requestFocus();
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(titleInput, 0);
                return;
            }

            collectInput();

            // The callback always sees the collected bean and the dialog is dismissed. Returning
            // true stops here; returning false also creates a shortcut.
            if (listener != null) {
                boolean intercept = listener.onSaveIntercept(iconBean);
                dismiss();
                if (intercept) {
                    return;
                }
            }

            Bitmap rlyouview = captureView(this.rootView.findViewById(R.id.rl_view));

            // Reached when there is no callback or the callback did not intercept. It uses the
            // same -1 mini program rule as the add-to-home button.
            if (launcherIcon1 != null && launcherIcon1.getId() == -1) {
                launcherIcon1.setUrl(url);
                ShortcutHelper.createMiniProgramShortcut(activity, title, rlyouview, url, event, "cn.vellanex.MainActivity");
                dismiss();
            } else {
                ShortcutHelper.createShortcut(activity, title, rlyouview, url, "cn.vellanex.MainActivity");
                dismiss();
            }
        });

        bgColorLayout = rootView.findViewById(R.id.ll_bgcolor);
        centerColorLayout = rootView.findViewById(R.id.ll_centercolor);
        bottomColorLayout = rootView.findViewById(R.id.ll_bottomcolor);
        selectTextLayout = rootView.findViewById(R.id.ll_selectxt);
        bgImage = rootView.findViewById(R.id.iv_bg);


        centerTextColorView = rootView.findViewById(R.id.v_centertxt_color);
        bottomTextColorView = rootView.findViewById(R.id.v_bottomtxt_color);

        modeGroup = rootView.findViewById(R.id.rg_mode);
        // The first argument is the picker's dialog id: 2 for the center text, 3 for the bottom text
        com.jrummyapps.android.colorpicker.ColorPickerDialogListener progressListener = new com.jrummyapps.android.colorpicker.ColorPickerDialogListener() {
            @Override
            public void onColorSelected(int type, int color) {
                switch (type) {
                    case 1:

                        break;
                    case 2:
                        centerTextColorView.setBackgroundColor(color);
                        simpleTitleInput.setTextColor(color);
                        iconBean.getTitle().setColorstitle(color);
                        break;
                    case 3:
                        bottomTextColorView.setBackgroundColor(color);
                        titleInput.setTextColor(color);
                        iconBean.getTitle().setColortitle(color);
                        break;
                }
            }

            @Override
            public void onDialogDismissed(int progress) {

            }
        };
        // The selected bean replaces iconBean. The mode listener is removed while
        // refreshPreview(false) re-checks the radio group, then put back.
        bgImage.setOnClickListener(view -> {
            new LauncherIconHolder().openEditor(activity, iconBean, new LauncherIconHolder.IconSelectListener() {
                @Override
                public void onIconSelected(LauncherIconBean iconBean) {
                    IconEditDialog.this.iconBean = iconBean;
                    modeGroup.setOnCheckedChangeListener(null);
                    refreshPreview(false);
                    applyModeVisibility(iconBean.getTitle().getMode() == 0 ? R.id.rb_txt : R.id.rb_pic);
                    modeGroup.setOnCheckedChangeListener(modeListener);
                }
            });
        });
        // The colour is read once at bind time. Each later tap opens the picker at this colour,
        // not at the last colour picked.
        int colortitle = iconBean.getTitle().getColorstitle();
        centerTextColorView.setBackgroundColor(colortitle);
        centerTextColorView.setOnClickListener(v -> {
            int color = colortitle;
            ColorPickerDialog colorPickerDialog = ColorPickerDialog.newBuilder()
                    .setColor(color)
                    .setDialogTitle(R.string.editcolor)
                    .setDialogType(0)
                    .setShowAlphaSlider(true)
                    .setDialogId(2)
                    .setAllowPresets(false)
                    .create();
            colorPickerDialog.setColorPickerDialogListener(progressListener);
            colorPickerDialog.show(activity.getFragmentManager(), "color-picker-dialog");
        });
        int colorbottomtitle = iconBean.getTitle().getColortitle();
        bottomTextColorView.setBackgroundColor(colorbottomtitle);
        bottomTextColorView.setOnClickListener(v -> {
            int color = colorbottomtitle;
            ColorPickerDialog colorPickerDialog = ColorPickerDialog.newBuilder()
                    .setColor(color)
                    .setDialogTitle(R.string.editcolor)
                    .setDialogType(0)
                    .setShowAlphaSlider(true)
                    .setDialogId(3)
                    .setAllowPresets(false)
                    .create();
            colorPickerDialog.setColorPickerDialogListener(progressListener);
            colorPickerDialog.show(activity.getFragmentManager(), "color-picker-dialog");
        });
        // Default state before show4. The radio group has no listener yet, so checking rb_txt here
        // changes only the UI.
        simpleTitleInput.setVisibility(View.VISIBLE);

        ((RadioButton) rootView.findViewById(R.id.rb_txt)).setChecked(true);

        rootView.findViewById(R.id.btn_selectCancel).setOnClickListener(view -> {
            dismiss();
        });


        // Bottom-aligned layer over a translucent dark backdrop. It closes on an outside touch or
        // the back key, and each of those paths ends in onDismissed below.
        anyLayer = per.goweii.anylayer.AnyLayer.dialog(activity)
                .contentView(rootView)
                .avoidStatusBar(true)
                .backgroundColorInt(Color.parseColor("#370C0C0C"))
                .gravity(Gravity.BOTTOM)
                .cancelableOnTouchOutside(true)
                .cancelableOnClickKeyBack(true)
                .contentAnimator(new per.goweii.anylayer.Layer.AnimatorCreator() {
                    @Override
                    public Animator createInAnimator(View target) {
                        return per.goweii.anylayer.utils.AnimatorHelper.createBottomAlphaInAnim(target);
                    }

                    @Override
                    public Animator createOutAnimator(View target) {
                        return per.goweii.anylayer.utils.AnimatorHelper.createBottomOutAnim(target);
                    }
                });

        anyLayer.onDismissListener(new per.goweii.anylayer.Layer.OnDismissListener() {
            @Override
            public void onDismissing(per.goweii.anylayer.Layer layer) {

            }

            @Override
            public void onDismissed(per.goweii.anylayer.Layer layer) {
                // Runs for every dismissal, including cancel, so the callback receives the bean
                // with whatever live edits were made even if nothing was saved.
                try {
                    if (listener != null) {
                        listener.onEditFinished(iconBean);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (org.greenrobot.eventbus.EventBus.getDefault().isRegistered(IconEditDialog.this)) {
                    org.greenrobot.eventbus.EventBus.getDefault().unregister(IconEditDialog.this);
                }
            }
        });
        rootView.setBackgroundResource(BaseApplication.getAppContext().isNightMode() ? R.drawable.ignore_addpage_night : R.drawable.ignore_addpage);


    }


    /**
     * Copies the long title, the URL and the short title from the inputs into iconBean. The
     * colour, image and mode were already written by their handlers.
     */
    private void collectInput() {
        String title = titleInput.getText().toString();
        iconBean.getTitle().setTitle(title);

        String typedUrl = urlText.getText().toString();
        String storedUrl = iconBean.getUrl();
        // A stored URL may be a CollectDetailBean in JSON, in which case only its title takes the
        // typed text. A value that is not such JSON is replaced by the typed URL. An empty stored
        // URL takes the typed URL.
        if (!TextUtils.isEmpty(storedUrl)) {
            try {
                Gson gson = new Gson();
                // A stored value that is not a JSON object makes Gson throw, and the catch below
                // stores the typed URL. A blank but non-empty value parses to null, and the
                // resulting exception takes the same catch.
                CollectDetailBean bean = gson.fromJson(storedUrl, CollectDetailBean.class);
                bean.setTitle(typedUrl);
                String detail = gson.toJson(bean);
                iconBean.setUrl(detail);
            } catch (Exception s) {
                iconBean.setUrl(typedUrl);
                s.printStackTrace();
            }
        } else {
            iconBean.setUrl(typedUrl);
        }

        String stitle = simpleTitleInput.getText().toString();
        iconBean.getTitle().setStitle(stitle);
    }


    /**
     * Records path as imagePath and shows it in the small local thumbnail. Caching is disabled, so
     * the file is read again each time.
     */
    private void loadLocalImage(String path) {
        com.bumptech.glide.request.RequestOptions requestOptions = new com.bumptech.glide.request.RequestOptions()
                .transform(new RoundedCornerTransform(activity, 30))
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE);
        imagePath = path;
        com.bumptech.glide.Glide.with(localImage.getContext()).load(path)
                .apply(requestOptions)
                .listener(new com.bumptech.glide.request.RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, com.bumptech.glide.request.target.Target<Drawable> target, boolean isFirstResource) {

                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, com.bumptech.glide.request.target.Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                })
                .into(localImage);
    }

    /**
     * Shows the controls for one mode without touching the bean's image. Picture mode hides the
     * short title and sets its colour to 0, which is Color.TRANSPARENT. Text mode turns a colour
     * of 0 back into white, so returning from picture mode leaves a visible short title.
     */
    private void applyModeVisibility(int checkedId) {
        if (checkedId == R.id.rb_pic) {
            iconImage.setVisibility(View.VISIBLE);
            simpleTitleInput.setVisibility(View.GONE);
            bgColorLayout.setVisibility(View.GONE);
            centerColorLayout.setVisibility(View.GONE);
            bottomColorLayout.setVisibility(View.VISIBLE);
            selectTextLayout.setVisibility(View.VISIBLE);
            centerTitleLayout.setVisibility(View.GONE);
            if (iconBean.getTitle().getColorstitle() != 0) {
                iconBean.getTitle().setColorstitle(0);
                simpleTitleInput.setTextColor(Color.TRANSPARENT);
            }
        } else {
            simpleTitleInput.setVisibility(View.VISIBLE);
            bgColorLayout.setVisibility(View.VISIBLE);
            centerColorLayout.setVisibility(View.VISIBLE);
            bottomColorLayout.setVisibility(View.VISIBLE);
            selectTextLayout.setVisibility(View.GONE);
            centerTitleLayout.setVisibility(View.VISIBLE);
            if (iconBean.getTitle().getColorstitle() == 0) {
                iconBean.getTitle().setColorstitle(Color.WHITE);
                simpleTitleInput.setTextColor(Color.WHITE);
                centerTextColorView.setBackgroundColor(Color.WHITE);
            }
        }
    }


    /**
     * Handles only the two request codes this dialog issues and returns true for both, even when
     * the user cancelled. Any other code returns false and is left to the caller.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 7587) {
            // A picked image is handed to ImageClipperActivity under request 7588. A failure to
            // resolve the path shows the deny_read toast.
            if (resultCode == Activity.RESULT_OK) {
                try {
                    String imgPath = FileUtils.getPathFromIntent(activity, data);
                    if (!TextUtils.isEmpty(imgPath)) {
                        Intent toClipper = new Intent(activity, ImageClipperActivity.class);
                        toClipper.putExtra("IMAGE_URI", imgPath);
                        toClipper.putExtra("IMAGE_KGSIZE", 1.0f);
                        activity.startActivityForResult(toClipper, 7588);
                    }
                } catch (Exception e) {
                    String message = e.getMessage();
                    org.greenrobot.eventbus.EventBus.getDefault().post(new ShowToastMessageEvent(activity.getString(R.string.deny_read)));
                }
            }
            return true;
        } else if (requestCode == 7588) {

            // No result code is checked. A cancelled clip with null data throws, and the catch
            // shows the deny_read toast.
            try {
                String clippedPath = data.getStringExtra("CLIPPED_IMG_PATH_RESULT");
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                Bitmap bitmap = BitmapFactory.decodeFile(clippedPath, options);
                // The clip is resized to exactly 400 by 400 pixels, whatever its aspect ratio.
                bitmap = Bitmap.createScaledBitmap(bitmap, 400, 400, true);

                long time = System.currentTimeMillis();
                // The file goes under the app's external files directory. The current millisecond
                // in its name gives a new path on each clip, for example icon1700000000000.png.
                File f = new File(activity.getExternalFilesDir(Environment.getDataDirectory().getAbsolutePath()).getAbsolutePath(), "icon" + time + ".png");
                if (!f.exists()) {
                    f.createNewFile();
                }
                FileOutputStream fOutputStream = null;
                fOutputStream = new FileOutputStream(f);
                // PNG is lossless, so the quality of 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOutputStream);
                fOutputStream.flush();
                fOutputStream.close();
                // Same sequence as onIconUpdateEvent: the new file becomes imagePath, the local
                // thumbnail, and the icon image through updateIconImage.
                imagePath = f.getAbsolutePath();
                loadLocalImage(imagePath);
                updateIconImage(imagePath);
                localImage.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                String message = e.getMessage();
                org.greenrobot.eventbus.EventBus.getDefault().post(new ShowToastMessageEvent(activity.getString(R.string.deny_read)));
            }
            return true;

        }


        return false;
    }
}
