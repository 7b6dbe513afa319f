/*
 * Collects a bookmark's name, URL and parent folder, and lets the user pick that parent from a
 * folder tree built off the main thread. The form is shown in a bottom sheet, or in pad mode in an
 * anchored popup or a centered layer. initDialog must run first: it settles the starting folder,
 * inflates and wires the views, then builds the container; show then displays it and applies day
 * or night colours. The option check boxes write their state straight to BookmarkPrefs or to the
 * cloud sync switch. The tree, its debounced search and the match highlight state are shared
 * through fields of the dialog, and saving is handed to SaveBookmarkClickListener with this dialog
 * as its argument.
 */
package com.norvanex.moduleuser.ui.view;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.webkit.URLUtil;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.example.moduledatabase.sql.model.NewBookmarkBean;
import com.geek.thread.GeekThreadPools;
import com.kongzue.dialog.interfaces.OnInputDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.InputDialog;
import com.norvanex.modulebase.events.ShowToastMessageEvent;
import com.norvanex.modulecommon.BaseBottomSheet;
import com.norvanex.modulecommon.views.MaxHeightScrollView;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.moduleuser.R;
import com.norvanex.moduleuser.beans.IconTreeItemHolder;
import com.norvanex.moduleuser.ui.view.atv.model.TreeNode;
import com.norvanex.moduleuser.ui.view.atv.view.TreeView;
import com.norvanex.moduleuser.utils.BookmarkCloudSync;

import custom.BookmarkManager;

import app.browser.AiHostActivity;
import anim.AnimatorFactory;
import browser.api.BrowserActivity;
import org.greenrobot.eventbus.EventBus;
import dao.BookmarkDao;
import per.goweii.anylayer.AnyLayer;
import app.image.ImageLoader;
import com.bumptech.glide.request.RequestOptions;
import per.goweii.anylayer.popup.PopupLayer;
import app.prefs.BookmarkPrefs;
import app.prefs.BrowserSettings;
import app.util.DeviceUtils;
import app.util.HashUtils;
import app.util.ThemeUtils;
import app.util.ToastUtils;
import app.util.UrlUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Extends BaseBottomSheet and relies on its mContext, mMDrawercontentView, mBuild and mCb fields,
 * which the constructors and initViews fill before buildDialog and show use them.
 */
public class BookmarkEditDialog extends BaseBottomSheet {
    CheckBox sendToNetBox, addToLauncherBox, setTopBox, useIconBox;
    /**
     * True when the dialog only picks a folder: the tree opens at once, the cancel button
     * dismisses the whole dialog, and a tapped node goes to selectListener instead of becoming the
     * parent.
     */
    boolean pickMode = false;
    TreeNode.OnTreeNodeClickListener selectListener;
    /**
     * Mirrors the "COLLRCTSHOUQI" preference; the collapse button flips it and writes it back on
     * every click.
     */
    boolean collapsed = false;
    int level = 0;
    TreeView treeView;
    ScrollView treeScroll;
    private MaxHeightScrollView contentScroll;
    /**
     * Non-null only while it is registered on the content view's ViewTreeObserver, which stops
     * registerLayoutListener from adding a second copy.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    private View bgView;
    /**
     * Holds the last scheduled debounced search so that the next keystroke can cancel it before it
     * runs.
     */
    private Runnable pendingSearch;
    private boolean isPad;
    String title;
    String editId;
    String url;
    TextView parentFolderText;
    /**
     * Id of the chosen parent folder; in the tree "0" is the root folder's id and "-2" the
     * password folder's.
     */
    String folderId;
    boolean initialized;
    /**
     * Set only when the pad popup is anchored to a view, and cleared on dismiss; applyTheme reads
     * it to leave that popup's background transparent.
     */
    private PopupLayer layer;
    private ContainerFinisher finisher;

    private EditText searchEdit;//搜索框
    private TextView searchCountText;              // 搜索计数显示 "2/5"
    private ImageView searchPrevButton;            // 上一个按钮
    private ImageView searchNextButton;            // 下一个按钮
    private final List<TreeNode> matchedItems = new ArrayList<>(); // 匹配的节点
    private int matchIndex = -1;                   // 当前匹配索引
    private boolean searchInited = false;          // 懒加载初始化标记
    ActivityFinisher finishListener;

    /**
     * Called by the delete button in edit mode on AiHostActivity; the dialog performs no deletion
     * of its own.
     */
    public interface ContainerFinisher {
        void finish();
    }

    /**
     * Invoked on the UI thread after saveAndFinish has started the sync and shown the success
     * toast.
     */
    public interface ActivityFinisher {
        void finish();
    }


    /**
     * Add-mode constructor: editId stays null, so the title keeps the add string and all option
     * rows remain. No views are built here; initDialog does that.
     */
    public BookmarkEditDialog(Activity context, String url, String title, String folderId) {
        this.mContext = context;
        this.url = url;
        this.title = title;
        this.folderId = folderId;
    }

    /**
     * Edit-mode constructor; a non-empty id hides the option rows, skips the use-icon setup and
     * switches the title to the edit string.
     */
    public BookmarkEditDialog(Activity context, String url, String title, String folderId, String id) {
        this.mContext = context;
        this.url = url;
        this.title = title;
        this.folderId = folderId;
        this.editId = id;


    }

    /**
     * Folder-pick constructor; it turns pick mode on and keeps the listener that receives the
     * tapped node, while url, title and folderId stay null.
     */
    public BookmarkEditDialog(Context context, boolean pickMode, TreeNode.OnTreeNodeClickListener onTreeNodeClickListener) {
        this.mContext = context;
        this.pickMode = true;
        this.selectListener = onTreeNodeClickListener;

    }

    public void setContainerFinisher(ContainerFinisher finisher) {
        this.finisher = finisher;
    }

    public void setActivityFinisher(ActivityFinisher finisher) {
        this.finishListener = finisher;
    }

    /**
     * Needs mMDrawercontentView, so it only works after initViews has inflated the layout.
     */
    public void setTitleText(String title) {
        TextView titleView = mMDrawercontentView.findViewById(R.id.tv_title);
        titleView.setText(title);
    }

    /**
     * Order matters: loadInitialFolder may rewrite folderId before initViews looks up the parent
     * title, and buildDialog needs the content view that initViews inflates. initialized becomes
     * true only after all three have run.
     */
    @Override
    public void initDialog() {
        loadInitialFolder();
        initViews();
        buildDialog();

        initialized = true;
    }

    /**
     * Records the root folder name as the last used folder. It then maps a starting folderId of
     * "-2" to "0" when bookmark encryption is off, so the form never starts inside a password
     * folder that the tree would not show.
     */
    void loadInitialFolder() {
        BookmarkPrefs.recordLastBookDoc(mContext.getString(R.string.root));

        if (!BookmarkPrefs.isBookmarkEncryptEnabled() && TextUtils.equals(folderId, "-2")) {
            folderId = "0";
        }
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(mContext);

        // Pad mode needs both an AiHostActivity host and the pad setting. buildDialog and show
        // repeat the same test, and isPad also selects the margins used in updateMaxHeight.
        isPad = mContext instanceof AiHostActivity
                && BrowserSettings.isPadMode();
        int layoutId = isPad
                ? R.layout.dialog_edit_bookmark_pad
                : R.layout.dialog_edit_bookmark_normal;
        mMDrawercontentView = inflater.inflate(layoutId, null);
        bgView = mMDrawercontentView.findViewById(R.id.ll_bg);
        contentScroll = mMDrawercontentView.findViewById(R.id.sv_content);

        // Must come after contentScroll is looked up, because attachLayoutWatcher returns at once
        // while that field is null.
        attachLayoutWatcher();
        View deleteBtn = mMDrawercontentView.findViewById(R.id.tv_delete);
        EditText nameEdit = mMDrawercontentView.findViewById(R.id.et_title);
        nameEdit.setText(title);
        setupFocusScroll(nameEdit);
        // Setup URL section
        View labelUrl = mMDrawercontentView.findViewById(R.id.label_url);
        View llUrlContainer = mMDrawercontentView.findViewById(R.id.ll_url_container);
        EditText urlText = mMDrawercontentView.findViewById(R.id.et_url);
        if (urlText != null) {
            urlText.setText(url);
            setupFocusScroll(urlText);
        }
        setupFocusScroll(mMDrawercontentView.findViewById(R.id.et_search_folder));
        // Tapping the label reveals the URL container; nothing in this class hides it again.
        if (labelUrl != null && llUrlContainer != null) {
            labelUrl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    llUrlContainer.setVisibility(View.VISIBLE);
                }
            });
        }
        // Hidden by default; only edit mode on an AiHostActivity shows it again below.
        deleteBtn.setVisibility(View.GONE);

        setTitleText(mContext.getString(R.string.add_book));
        // A non-empty editId means edit mode. The four option rows are hidden here, which is why
        // setupUseIcon returns early in that mode.
        if (!TextUtils.isEmpty(editId)) {
            int[] pwdHiddenIds = {R.id.row_sendtonet, R.id.row_addtoluncher, R.id.row_settop, R.id.row_useicon};
            for (int id : pwdHiddenIds)
                mMDrawercontentView.findViewById(id).setVisibility(View.GONE);
            if (mContext instanceof AiHostActivity) {
                deleteBtn.setVisibility(View.VISIBLE);
                deleteBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (finisher != null)
                            finisher.finish();
                    }
                });
            }
            setTitleText(mContext.getString(R.string.edit_s));
        }
        // In pick mode this button closes the dialog; otherwise it only leaves the tree and
        // returns to the form.
        mMDrawercontentView.findViewById(R.id.btn_selectCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pickMode) dismiss();
                else switchMode(false);
            }
        });
        // Pick mode opens straight into the tree, which also starts building it.
        if (pickMode) {
            switchMode(true);
        }

        // populateFlexbox skips a group that already holds children, so calling it again does not
        // add duplicate tags.
        populateFlexbox(mMDrawercontentView.findViewById(R.id.flexbox_layout));

        sendToNetBox = mMDrawercontentView.findViewById(R.id.cb_sendtonet);
        TextView tvUrl = mMDrawercontentView.findViewById(R.id.tv_url);
        if (tvUrl != null)
            tvUrl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    // Edits only the url field; the et_url text box is not updated from this
                    // dialog.
                    InputDialog menuDialog = InputDialog.build((AppCompatActivity) mContext).setTitle(R.string.edit_url).setMessage(null).setOkButton(com.norvanex.modulewebbase.R.string.sure, new OnInputDialogButtonClickListener() {
                        @Override
                        public boolean onClick(BaseDialog baseDialog, View v, String inputStr) {
                            // Empty input leaves url unchanged and returns true instead of false.
                            if (TextUtils.isEmpty(inputStr)) {
                                return true;
                            }
                            // Input that UrlUtils does not accept goes through URLUtil.guessUrl,
                            // which adds a scheme to a bare host; accepted input is stored exactly
                            // as typed.
                            if (!TextUtils.isEmpty(inputStr) && !UrlUtils.isSupportedUrl(inputStr)) {
                                url = URLUtil.guessUrl(inputStr);
                            } else {
                                url = inputStr;
                            }
                            return false;
                        }
                    }).setCancelButton(com.norvanex.modulewebbase.R.string.cancel).setHintText(com.norvanex.modulewebbase.R.string.please_input).setInputText(url).setCancelable(true);

                    menuDialog.show();


                }
            });
        addToLauncherBox = mMDrawercontentView.findViewById(R.id.cb_addtoluncher);

        setTopBox = mMDrawercontentView.findViewById(R.id.cb_settop);

        // Strips the default minimum size and padding so that the boxes fit inside their rows;
        // useIconBox is set up separately in setupUseIcon.
        for (CheckBox cb : new CheckBox[]{sendToNetBox, addToLauncherBox, setTopBox}) {
            cb.setMinWidth(0);
            cb.setMinHeight(0);
            cb.setPadding(0, 0, 0, 0);
        }

        // When a preference has never been written, cloud send defaults to on, and the launcher
        // shortcut and pin-to-top options default to off.
        boolean needSend = BookmarkPrefs.getBoolean("UserPreference_cbtonet", true);
        sendToNetBox.setChecked(needSend);

        boolean needLaunch = BookmarkPrefs.getBoolean("UserPreference_cbtolunche", false);
        addToLauncherBox.setChecked(needLaunch);
        // Runs once with the stored launcher value so that the icon row matches it before any
        // listener fires.
        setupUseIcon(needLaunch);

        boolean needSetTop = BookmarkPrefs.getBoolean("USERPREFERENCE_CBTOTOP", false);
        setTopBox.setChecked(needSetTop);
        View rowSetTop = mMDrawercontentView.findViewById(R.id.row_settop);
        // The row is painted before its listener exists, so the setChecked call above wrote
        // nothing back.
        syncRowState(rowSetTop, setTopBox);

        setTopBox.setOnCheckedChangeListener((btn, checked) -> {
            syncRowState(rowSetTop, setTopBox);
            BookmarkPrefs.setBoolean("USERPREFERENCE_CBTOTOP", checked);
        });
        if (rowSetTop != null) {
            // Tapping anywhere on the row flips the box, which fires the listener above and so
            // saves the new value.
            rowSetTop.setOnClickListener(v -> toggleCheckBox(setTopBox));
        }

        View rowSend = mMDrawercontentView.findViewById(R.id.row_sendtonet);
        syncRowState(rowSend, sendToNetBox);
        // Unlike the other boxes, this one is not saved to BookmarkPrefs; the change goes to
        // BookmarkCloudSync, and the cast requires mContext to be an Activity.
        sendToNetBox.setOnCheckedChangeListener((btn, checked) -> {
            syncRowState(rowSend, sendToNetBox);
            BookmarkCloudSync.setServiceEnabled((Activity) mContext, checked, null);
        });
        if (rowSend != null) {
            rowSend.setOnClickListener(v -> toggleCheckBox(sendToNetBox));
        }

        View rowLauncher = mMDrawercontentView.findViewById(R.id.row_addtoluncher);
        syncRowState(rowLauncher, addToLauncherBox);
        // Also rebuilds the use-icon row, so turning the launcher option on shows that row and
        // starts loading the site icon.
        addToLauncherBox.setOnCheckedChangeListener((btn, checked) -> {
            syncRowState(rowLauncher, addToLauncherBox);
            BookmarkPrefs.setBoolean("UserPreference_cbtolunche", checked);
            setupUseIcon(checked);
        });
        if (rowLauncher != null) {
            rowLauncher.setOnClickListener(v -> toggleCheckBox(addToLauncherBox));
        }

        // Setup parent selection
        parentFolderText = mMDrawercontentView.findViewById(R.id.tv_parent);
        // Shows the current parent folder's title; if BookmarkDao returns no folder, the text
        // keeps its layout default.
        NewBookmarkBean parent = BookmarkDao.findById(folderId, mContext);
        if (parent != null) {
            parentFolderText.setText(parent.getTitle());
        }
        View parentSection = mMDrawercontentView.findViewById(R.id.mll_parent);
        // Tapping the parent field opens the folder tree, which is built on first use.
        parentSection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchMode(true);
            }
        });

        // Setup buttons
        mMDrawercontentView.findViewById(R.id.ml_sure).setOnClickListener(new SaveBookmarkClickListener(this));
        mMDrawercontentView.findViewById(R.id.ml_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Returns at once in edit mode. It runs again every time the launcher box changes, so it
     * detaches the old listener before restoring the saved "USEICON" value; that way restoring the
     * value does not fire the previous listener.
     */
    private void setupUseIcon(boolean needLauncher) {
        if (!TextUtils.isEmpty(editId)) return;
        View useIconSection = mMDrawercontentView.findViewById(R.id.row_useicon);
        ImageView homeImage = mMDrawercontentView.findViewById(R.id.iv_home);
        TextView textUseIcon = mMDrawercontentView.findViewById(R.id.tv_useicon);
        useIconBox = mMDrawercontentView.findViewById(R.id.cb_useicon);
        boolean useIcon = BookmarkPrefs.getBoolean("USEICON", false);
        useIconBox.setOnCheckedChangeListener(null);
        useIconBox.setChecked(useIcon);
        useIconBox.setEnabled(true);
        if (textUseIcon != null) {
            textUseIcon.setText(R.string.icon_use_icon);
            textUseIcon.setTextColor(isNightMode10() ? ThemeUtils.colorLight : mContext.getResources().getColor(R.color.collect_text_primary));
        }
        syncRowState(useIconSection, useIconBox);
        useIconBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                syncRowState(useIconSection, useIconBox);
                BookmarkPrefs.setBoolean("USEICON", isChecked);
            }
        });
        if (useIconSection != null) {
            useIconSection.setOnClickListener(v -> toggleCheckBox(useIconBox));
        }
        // The icon is loaded with memory and disk caching both off, so each call fetches it again
        // from the address that UrlUtils.getIconUrl derives from url. IconLoadListener receives
        // the row and its label.
        if (needLauncher) {
            homeImage.setVisibility(View.VISIBLE);
            useIconSection.setVisibility(View.VISIBLE);
            RequestOptions options = new RequestOptions();
            options.skipMemoryCache(true);
            options.diskCacheStrategy(DiskCacheStrategy.NONE);
            ImageLoader.with(homeImage.getContext()).load(UrlUtils.getIconUrl(url)).apply(options).listener(new IconLoadListener(this, useIconSection, textUseIcon)).into(homeImage);
        } else {
            useIconSection.setVisibility(View.GONE);
        }
    }

    /**
     * Outside pad mode the base sheet builds itself. In pad mode, a host anchor view gets a popup
     * layer with a transparent background; without an anchor, a centered dialog with a dim overlay
     * is used. Both then share the content view, dismissal on outside touch and on the back key,
     * and a content animator that replaces the one set on the popup.
     */
    @Override
    public void buildDialog() {
        boolean padMode = mContext instanceof AiHostActivity
                && BrowserSettings.isPadMode();
        if (padMode) {
            View dialogAnchor = ((BrowserActivity) mContext).getAnchorView();
            if (dialogAnchor != null) {
                mBuild = (layer = AnyLayer.popup(dialogAnchor))
                        .contentAnimator(new per.goweii.anylayer.Layer.AnimatorCreator() {
                            @Override
                            public Animator createInAnimator(View target) {
                                return AnimatorFactory.slideInBottom(target);
                            }

                            @Override
                            public Animator createOutAnimator(View target) {
                                return AnimatorFactory.slideOutBottom(target);
                            }
                        })
                        .backgroundColorInt(0);
            } else {
                int highColor = this.isNightMode10()
                        ? ThemeUtils.colorOverlay : ThemeUtils.colorShadow;
                mBuild = AnyLayer.dialog(mContext)
                        .gravity(Gravity.CENTER)
                        .backgroundColorInt(highColor);
            }
            mBuild.contentView(mMDrawercontentView)
                    .avoidStatusBar(true)
                    .outsideTouchedToDismiss(true)
                    .contentAnimator(new per.goweii.anylayer.Layer.AnimatorCreator() {
                        @Override
                        public Animator createInAnimator(View target) {
                            if (padMode) {
                                return AnimatorFactory.slideInBottom(target);
                            }
                            return AnimatorFactory.fadeIn(target).setDuration(200);
                        }

                        @Override
                        public Animator createOutAnimator(View target) {
                            if (padMode) {
                                return AnimatorFactory.slideOutBottom(target);
                            }
                            return AnimatorFactory.fadeOut(target).setDuration(200);
                        }
                    })
                    .cancelableOnTouchOutside(true)
                    .cancelableOnClickKeyBack(true);
            // Clears layer on dismiss so that a later applyTheme treats the container as a plain
            // dialog, then forwards to mCb. Exceptions from that callback are printed and
            // swallowed.
            mBuild.onDismissListener(new per.goweii.anylayer.Layer.OnDismissListener() {
                @Override
                public void onDismissing(per.goweii.anylayer.Layer anyLayer) {
                }

                @Override
                public void onDismissed(per.goweii.anylayer.Layer anyLayer) {
                    try {
                        layer = null;
                        if (mCb != null) {
                            mCb.onDismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        } else {
            super.buildDialog();
        }
    }

    /**
     * First finishes the BrowserActivity's top activity and ignores any failure. In pad mode the
     * layer is built on demand if initDialog has not run; otherwise the base sheet is shown.
     * Colours are applied after showing, so they follow any night-mode change since the last show.
     */
    @Override
    public synchronized void show() {
        boolean padMode = mContext instanceof AiHostActivity
                && BrowserSettings.isPadMode();
        try {
            if (mContext instanceof BrowserActivity && ((BrowserActivity) mContext).getTopActivity() != null) {
                ((BrowserActivity) mContext).getTopActivity().finish();
            }

        } catch (Exception e) {
        }
        if (padMode) {
            if (mBuild == null) {
                initDialog();
            }
            mBuild.show();
        } else {
            super.showSheet(true);
        }
        applyTheme(padMode);
    }

    /**
     * Swaps between the form and the folder tree and sets the title. With selectListener the title
     * is always the pick string; otherwise the tree gets the folder-manage title and the form gets
     * the add title. Entering the tree sets up search once and builds the tree only if treeView is
     * still null, so one tree is reused across switches.
     */
    void switchMode(boolean toTree) {
        TextView tvTitle = mMDrawercontentView.findViewById(R.id.tv_title);
        TextView tvShouqi = mMDrawercontentView.findViewById(R.id.tv_shouqi);
        if (selectListener != null) {
            tvTitle.setText(R.string.select_docum);
            setupCollapseButton();
        } else {
            tvTitle.setText(toTree ? R.string.doc_manage : R.string.add_book);
            if (toTree) {
                setupCollapseButton();
            } else {
                tvShouqi.setVisibility(View.GONE);
            }
        }
        ConstraintLayout atvLayout = mMDrawercontentView.findViewById(R.id.cl_atv);
        ConstraintLayout mainLayout = mMDrawercontentView.findViewById(R.id.cl_mainview);
        if (toTree) {
            atvLayout.setVisibility(View.VISIBLE);
            mainLayout.setVisibility(View.GONE);
            initSearchViews();
            if (treeView == null) loadTree();
        } else {

            atvLayout.setVisibility(View.GONE);
            mainLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the whole TreeNode hierarchy on a pool thread from BookmarkDao.listFolders, then
     * posts the view work to the main handler. The shape is: root, then the root folder "0"; its
     * first child is the password folder "-2" when encryption is on, followed by every folder
     * whose parent id is "0".
     */
    private void loadTree() {
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                ArrayList<NewBookmarkBean> all = BookmarkDao.listFolders();
                boolean includePw = BookmarkPrefs.isBookmarkEncryptEnabled();
                TreeNode root = TreeNode.createRoot();
                TreeNode systemRoot = new TreeNode(new IconTreeItemHolder.IconTreeItem(R.drawable.ic_collect_tree_folder, mContext.getString(R.string.root), "0"));
                TreeNode pwRoot = null;
                if (includePw) {
                    pwRoot = new TreeNode(new IconTreeItemHolder.IconTreeItem(R.drawable.ic_collect_tree_folder, mContext.getString(R.string.add_pw), "-2"));
                    systemRoot.addChild(pwRoot);
                }
                // With encryption on and DeviceUtils.isEnabled() true, the password folder's
                // children come from BookmarkManager.loadBookmarks(). With encryption on
                // otherwise, they are the folders whose parent id is "-2". Both branches that use
                // pwRoot require includePw, so pwRoot is never null there.
                if (!(includePw && DeviceUtils.isEnabled())) {
                    if (includePw) {
                        for (NewBookmarkBean item : all) {
                            if (TextUtils.equals(item.getParentId(), "-2")) {
                                TreeNode child = new TreeNode(new IconTreeItemHolder.IconTreeItem(R.drawable.ic_collect_tree_folder, item.getTitle(), item.getId()));
                                addChildNodes(child, item.getId(), all);
                                pwRoot.addChild(child);
                            }
                        }
                    }
                } else {
                    for (NewBookmarkBean localRoot : BookmarkManager.loadBookmarks()) {
                        TreeNode localNode = new TreeNode(new IconTreeItemHolder.IconTreeItem(R.drawable.ic_collect_tree_folder, localRoot.getTitle(), localRoot.getId()));
                        addChildNodes(localNode, localRoot.getId(), all);
                        pwRoot.addChild(localNode);
                    }
                }
                for (NewBookmarkBean item : all) {
                    if (TextUtils.equals(item.getParentId(), "0")) {
                        TreeNode child = new TreeNode(new IconTreeItemHolder.IconTreeItem(R.drawable.ic_collect_tree_folder, item.getTitle(), item.getId()));
                        addChildNodes(child, item.getId(), all);
                        systemRoot.addChild(child);
                    }
                }
                root.addChild(systemRoot);
                // Only node data is built in the background; creating the TreeView and inserting
                // it are posted to the main thread. treeView stays null until this runs, and
                // searchTree checks for that.
                com.norvanex.modulebase.globalvariable.BaseApplication.getAppContext().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        treeView = new TreeView(mContext, root);
                        // Starts with updates suppressed; searchTree and selectMatch switch
                        // suppression off only around their expandPathTo calls and back on
                        // afterwards.
                        treeView.setSuppressUpdate(true);
                        treeView.setStyle(R.style.TreeNodeStyleCustom);
                        if (!pickMode) {
                            treeView.setSelectionEnabled(false);
                        }
                        treeView.setDefaultViewHolder(IconTreeItemHolder.class);
                        treeView.setOnTreeNodeClickListener(new TreeNode.OnTreeNodeClickListener() {
                            @Override
                            public void onClick(TreeNode treeNode, Object item) {
                                IconTreeItemHolder.IconTreeItem iconItem = (IconTreeItemHolder.IconTreeItem) treeNode.getValue();
                                String itemId = iconItem.getId();
                                // Tapping the collapsed password folder asks for a password
                                // instead of expanding it. The input is accepted when its MD5 hash
                                // equals the stored "bookkey" value, and only then is the node
                                // selected through the tree.
                                if (TextUtils.equals(itemId, "-2") && !treeNode.isExpanded()) {
                                    InputDialog menuDialog = InputDialog.build((AppCompatActivity) mContext).setTitle(R.string.tip).setMessage(mContext.getString(R.string.input_pw)).setInputText("").setOkButton(R.string.sure, new OnInputDialogButtonClickListener() {
                                        @Override
                                        public boolean onClick(BaseDialog baseDialog, View v, String inputStr) {
                                            if (TextUtils.equals(BookmarkPrefs.getString("bookkey", ""), HashUtils.md5(inputStr))) {
                                                treeView.selectNode(treeNode, true);
                                            } else {
                                                EventBus.getDefault().post(new ShowToastMessageEvent(mContext.getString(R.string.pw_wrong)));
                                            }
                                            return false;
                                        }
                                    }).setCancelButton(R.string.cancel).setHintText(R.string.please_input).setCancelable(true);
                                    menuDialog.show();
                                } else if (pickMode) {
                                    if (selectListener != null) {
                                        selectListener.onClick(treeNode, item);
                                        dismiss();
                                    }
                                } else {
                                    // In form mode the tapped folder becomes the parent and its
                                    // title is shown. "LASTBOOKDOC" stores the title and id joined
                                    // by "!#!", for example "Work!#!17", before the view returns
                                    // to the form.
                                    folderId = itemId;
                                    String title = iconItem.text;
                                    parentFolderText.setText(title);
                                    BookmarkPrefs.setString("LASTBOOKDOC", title + "!#!" + folderId);
                                    switchMode(false);
                                }
                            }
                        });

                        treeView.setOnTreeNodeLongClickListener(new TreeNode.OnTreeNodeLongClickListener() {
                            @Override
                            public boolean onLongClick(TreeNode treeNode, Object item) {
                                return false;
                            }
                        });
                        LinearLayout clInner = mMDrawercontentView.findViewById(R.id.cl_atv_inner);
                        clInner.removeAllViews();

                        // treeScroll is set only when the tree's root view is a ScrollView;
                        // otherwise scrollToItem returns without scrolling.
                        View treeViewRoot = treeView.getView();
                        if (treeViewRoot instanceof ScrollView) {
                            treeScroll = (ScrollView) treeViewRoot;
                        }
                        clInner.addView(treeViewRoot, 0);
                        // With more than 200 folders only the first level is expanded, whatever
                        // the collapse preference says. With fewer, the tree is fully collapsed
                        // unless "COLLRCTSHOUQI" is true, in which case level one is expanded.
                        // Exceptions from expandLevel are swallowed.
                        if (all.size() > 200) {
                            try {
                                treeView.expandLevel(1);
                                return;
                            } catch (Exception e) {
                            }
                        } else if (!BookmarkPrefs.getBoolean("COLLRCTSHOUQI", false)) {
                            treeView.collapseAll();
                        } else {
                            try {
                                treeView.expandLevel(1);
                            } catch (Exception e) {
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Attaches, depth first and in the order of dirs, every folder whose parent id equals
     * folderId. Each level scans the whole list, so cost grows with folder count times tree size.
     * Parent ids must not form a loop, because there is no visited check.
     */
    void addChildNodes(TreeNode treeNode, String folderId, ArrayList<NewBookmarkBean> dirs) {
        for (NewBookmarkBean dir : dirs) {
            if (TextUtils.equals(folderId, dir.getParentId())) {
                TreeNode childNode = new TreeNode(new IconTreeItemHolder.IconTreeItem(R.drawable.ic_collect_tree_folder, dir.getTitle(), dir.getId()));
                addChildNodes(childNode, dir.getId(), dirs);
                treeNode.addChild(childNode);
            }
        }
    }

    /**
     * Shows and wires the expand/collapse button. The stored preference at the end sets the
     * starting label and the collapsed value before any click.
     */
    private void setupCollapseButton() {
        TextView sqButton = mMDrawercontentView.findViewById(R.id.tv_shouqi);
        sqButton.setVisibility(View.VISIBLE);
        sqButton.setTextColor(isNightMode10() ? ThemeUtils.colorGray : mContext.getResources().getColor(R.color.collect_text_secondary));
        sqButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<NewBookmarkBean> yes = BookmarkDao.listFolders();
                // With more than 300 folders, a click only shows a toast with the count and leaves
                // the tree as it is.
                if (yes.size() > 300) {
                    ToastUtils.showGlobalToast(yes.size() + mContext.getString(R.string.doc_max_block));
                    return;
                }
                // Starting from collapsed false, a click expands everything, shows the expande
                // label and stores true. The next click collapses everything, shows the shouqi
                // label and stores false. The assignment inside setBoolean both flips the field
                // and saves the new value.
                if (collapsed) {
                    sqButton.setText(R.string.shouqi);
                    treeView.collapseAll();

                } else {
                    sqButton.setText(R.string.expande);
                    treeView.expandAll();

                }

                BookmarkPrefs.setBoolean("COLLRCTSHOUQI", collapsed = !collapsed);
            }
        });
        if (BookmarkPrefs.getBoolean("COLLRCTSHOUQI", false)) {
            sqButton.setText(R.string.expande);
            collapsed = true;
        }
    }


    /**
     * Chooses a row background for each option and theme: orange for pin-to-top, green for cloud
     * send, and blue for the launcher and use-icon rows.
     */
    private int rowBackground(int rowId, boolean night) {
        if (rowId == R.id.row_settop) {
            return night ? R.drawable.bg_collect_option_row_orange_night
                    : R.drawable.bg_collect_option_row_orange;
        }
        if (rowId == R.id.row_sendtonet) {
            return night ? R.drawable.bg_collect_option_row_green_night
                    : R.drawable.bg_collect_option_row_green;
        }
        return night ? R.drawable.bg_collect_option_row_blue_night
                : R.drawable.bg_collect_option_row_blue;
    }

    /**
     * Recolours every themed view for the current night mode; findViewSafe and the instanceof
     * checks skip views that the chosen layout lacks. The dim overlay is set on the layer in every
     * case except the anchored pad popup, which keeps the transparent background from buildDialog.
     */
    private void applyTheme(boolean padMode) {
        boolean night = isNightMode10();
        per.goweii.anylayer.dialog.DialogLayer layerDialog = mBuild;
        if (layerDialog != null && (!padMode || layer == null)) {
            layerDialog.backgroundColorInt(night ? ThemeUtils.colorOverlay : ThemeUtils.colorShadow);
        }
        if (bgView != null) {
            if (padMode) {
                bgView.setBackgroundResource(night
                        ? R.drawable.bg_collect_bottom_sheet_night_pad
                        : R.drawable.bg_collect_bottom_sheet_pad2);
            } else {
                bgView.setBackgroundResource(night
                        ? R.drawable.bg_collect_bottom_sheet_night
                        : R.drawable.bg_collect_bottom_sheet);
            }
        }

        int pText = night ? ThemeUtils.colorLight : mContext.getResources().getColor(R.color.collect_text_primary);
        int sText = night ? ThemeUtils.colorGray : mContext.getResources().getColor(R.color.collect_text_secondary);
        int hintColor = night ? ThemeUtils.colorGray : mContext.getResources().getColor(R.color.collect_text_hint);
        int labelColor = night ? ThemeUtils.colorGray : mContext.getResources().getColor(R.color.collect_label);
        int cancelColor = mContext.getResources().getColor(night ? R.color.collect_cancel_btn_text_night : R.color.collect_cancel_btn_text);

        int inputBg = night ? R.drawable.bg_collect_input_night : R.drawable.bg_collect_input;
        int cancelBg = night ? R.drawable.bg_collect_cancel_btn_night : R.drawable.bg_collect_cancel_btn;

        setTextColorById(R.id.tv_title, pText);
        setTextColorById(R.id.tv_shouqi, sText);

        // Labels & values
        setTextColorById(R.id.label_title, labelColor);
        setTextColorById(R.id.label_url, labelColor);
        setTextColorById(R.id.label_folder, labelColor);
        setTextColorById(R.id.tv_parent, pText);

        // EditText
        setEditTextColors(R.id.et_title, pText, hintColor);
        setEditTextColors(R.id.et_url, pText, hintColor);

        // Search EditText
        setEditTextColors(R.id.et_search_folder, pText, sText);
        setTextColorById(R.id.tv_search_count, sText);
        View prevBtn = findViewSafe(R.id.btn_search_prev);
        if (prevBtn instanceof ImageView)
            ((ImageView) prevBtn).setColorFilter(sText);
        View nextBtn = findViewSafe(R.id.btn_search_next);
        if (nextBtn instanceof ImageView)
            ((ImageView) nextBtn).setColorFilter(sText);

        // Background on the input containers
        setBackgroundById(R.id.mll_name, inputBg);
        setBackgroundById(R.id.ll_url_container, inputBg);
        setBackgroundById(R.id.mll_parent, inputBg);
        setBackgroundById(R.id.et_search_folder, inputBg);
        // Cancel / back buttons
        setBackgroundById(R.id.ml_cancel, cancelBg);
        setBackgroundById(R.id.btn_selectCancel, cancelBg);

        // Cancel button text color
        setTextColorById(R.id.ml_cancel, cancelColor);
        setTextColorById(R.id.btn_selectCancel, cancelColor);

        // Divider
        View divider = findViewSafe(R.id.divider);
        if (divider != null)
            divider.setBackgroundColor(night ? ThemeUtils.colorDark2A
                    : mContext.getResources().getColor(R.color.collect_divider));

        // Delete button
        View deleteBtn = findViewSafe(R.id.tv_delete);
        if (deleteBtn != null) {
            if (night)
                deleteBtn.setBackground(ThemeUtils.createRoundRect(ThemeUtils.colorDark30, 10));
            else
                deleteBtn.setBackgroundResource(R.drawable.bg_collect_delete_button);
        }

        // Each row's text is coloured by walking all of its child views, so labels nested inside
        // the row are reached too.
        int[] option_rows = new int[]{R.id.row_addtoluncher, R.id.row_useicon, R.id.row_settop, R.id.row_sendtonet};
        for (int rowId : option_rows) {
            View v = findViewSafe(rowId);
            if (v != null) {
                v.setBackgroundResource(rowBackground(rowId, night));
                v.refreshDrawableState();
                applyTextColor(v, pText);
            }
        }
    }

    private void setTextColorById(int id, int color) {
        View foundView = findViewSafe(id);
        if (foundView instanceof TextView)
            ((TextView) foundView).setTextColor(color);
    }

    private void setEditTextColors(int id, int textColor, int hintColor) {
        View foundView = findViewSafe(id);
        if (foundView instanceof EditText) {
            EditText editText = (EditText) foundView;
            editText.setTextColor(textColor);
            editText.setHintTextColor(hintColor);
        }
    }

    /**
     * Returns null before the layout is inflated, which lets the theme helpers run safely without
     * a content view.
     */
    private View findViewSafe(int id) {
        return mMDrawercontentView == null ? null : mMDrawercontentView.findViewById(id);
    }

    private void setBackgroundById(int id, int resId) {
        View foundView = findViewSafe(id);
        if (foundView != null)
            foundView.setBackgroundResource(resId);
    }

    /**
     * Recurses through every child, so every TextView at any depth under v gets the colour; check
     * boxes are included, since CheckBox is a TextView subclass.
     */
    private void applyTextColor(View v, int color) {
        if (v instanceof TextView)
            ((TextView) v).setTextColor(color);
        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            for (int i = 0; i < vg.getChildCount(); i++)
                applyTextColor(vg.getChildAt(i), color);
        }
    }

    /**
     * Reads the night flag from the app-wide BaseApplication rather than from the dialog's own
     * context.
     */
    protected static boolean isNightMode10() {
        return BaseApplication.getAppContext().getNightModeParent();
    }

    /**
     * Does nothing unless mContext is an Activity. BookmarkCloudSync.triggerSync is called on the
     * caller's thread; the toast and finishListener are then posted to the UI thread.
     */
    final void saveAndFinish(String backupResult) {
        Context ctx = mContext;
        if (!(ctx instanceof Activity)) return;
        Activity activity = (Activity) ctx;
        BookmarkCloudSync.triggerSync(activity, backupResult);
        activity.runOnUiThread(() -> {
            ToastUtils.showGlobalToast(mContext.getString(R.string.editsuccess));
            if (finishListener != null) {
                finishListener.finish();
            }
        });
    }

    /**
     * Runs on a pool thread. When DeviceUtils.isEnabled() is false, it renumbers the sort field of
     * every child of folderId: the target gets 0 and the rest get 1, 2, 3 in listing order. For
     * children A, B and C with B as the target, B becomes 0, A becomes 1 and C becomes 2.
     */
    final void setTopBookmark(String targetId, String folderId) {
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                if (DeviceUtils.isEnabled()) {
                    BaseApplication.getAppContext().getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            BookmarkManager.deleteFolder(targetId);
                        }
                    });
                } else {
                    int previousSort = 1;
                    for (NewBookmarkBean bmk : BookmarkDao.listChildren(folderId)) {
                        if (TextUtils.equals(targetId, bmk.getId())) {
                            BookmarkDao.updateSort(bmk.getId(), null, null, null, 0);
                            continue;
                        }
                        BookmarkDao.updateSort(bmk.getId(), null, null, null, previousSort++);
                    }
                }
            }
        });
    }

    /**
     * Fills the group on a pool thread through SortAndShowBookmarksRunnable, which receives this
     * dialog and the group; a group that already has children is left alone.
     */
    public void populateFlexbox(ViewGroup group) {
        if (group.getChildCount() != 0) return;
        GeekThreadPools.executeWithGeekThreadPool(new SortAndShowBookmarksRunnable(this, group));
    }

    /**
     * Builds one bold, single-line tag of at most 6 ems, adds it to the end of flexboxLayout and
     * returns it. Padding and margin are converted from dp with the screen density: at density 3
     * the tag gets 48 px side padding, 18 px top and bottom padding and a 24 px right margin. Tags
     * start in the unselected style for the current theme.
     */
    public TextView addTag(ViewGroup flexboxLayout, String tagText) {
        TextView textView = new TextView(mContext);
        textView.setText(tagText);

        textView.setGravity(Gravity.CENTER);
        int horizontalPadding = (int) (16 * mContext.getResources().getDisplayMetrics().density);
        int verticalPadding = (int) (6 * mContext.getResources().getDisplayMetrics().density);
        textView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        textView.setMaxEms(6);
        textView.setLines(1);
        textView.setTextSize(12);
        textView.setTypeface(null, Typeface.BOLD);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int rightMargin = (int) (8 * mContext.getResources().getDisplayMetrics().density);
        layoutParams.setMargins(0, 0, rightMargin, 0);
        if (isNightMode10()) {
            textView.setTextColor(mContext.getResources().getColor(R.color.collect_tag_unselected_text_night));
            textView.setBackgroundResource(R.drawable.bg_collect_tag_unselected_night);
        } else {
            textView.setTextColor(mContext.getResources().getColor(R.color.collect_tag_unselected_text));
            textView.setBackgroundResource(R.drawable.bg_collect_tag_unselected);
        }

        flexboxLayout.addView(textView, layoutParams);
        return textView;
    }

    /**
     * Runs once, the first time the tree is shown. Each text change cancels the pending search and
     * schedules a new one 250 ms later with the trimmed text, so typing "work" quickly runs only
     * one search, for "work".
     */
    private void initSearchViews() {
        if (searchInited) return;
        searchInited = true;
        searchEdit = mMDrawercontentView.findViewById(R.id.et_search_folder);
        searchCountText = mMDrawercontentView.findViewById(R.id.tv_search_count);
        searchPrevButton = mMDrawercontentView.findViewById(R.id.btn_search_prev);
        searchNextButton = mMDrawercontentView.findViewById(R.id.btn_search_next);
        if (searchEdit != null) {
            searchEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    String query = s.toString().trim();
                    if (pendingSearch != null) {
                        searchEdit.removeCallbacks(pendingSearch);
                    }
                    pendingSearch = new Runnable() {
                        @Override
                        public void run() {
                            searchTree(query);
                        }
                    };
                    searchEdit.postDelayed(pendingSearch, 250);
                }
            });
        }
        if (searchPrevButton != null) {
            searchPrevButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    navigateMatch(-1);
                }
            });
        }
        if (searchNextButton != null) {
            searchNextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    navigateMatch(1);
                }
            });
        }
    }

    /**
     * Does nothing until the tree exists. Old highlights are cleared before the list is emptied,
     * because clearMatchHighlights reads that list. An empty query or no matches only refreshes
     * the counter. Otherwise every match's ancestors are expanded, all matches get state 1, and
     * selectMatch(0) marks the first as current with state 2 and scrolls to it.
     */
    private void searchTree(String query) {
        if (treeView == null) return;
        clearMatchHighlights();
        matchedItems.clear();
        matchIndex = -1;
        if (TextUtils.isEmpty(query)) {
            updateSearchCount();
            return;
        }
        String lowerQuery = query.toLowerCase();
        collectMatches(treeView.getRoot(), lowerQuery, matchedItems);
        if (matchedItems.isEmpty()) {
            updateSearchCount();
            return;
        }
        treeView.setSuppressUpdate(false);
        for (TreeNode matched : matchedItems) {
            expandPathTo(matched);
        }
        treeView.setSuppressUpdate(true);
        for (TreeNode matched : matchedItems) {
            setItemState(matched, 1);
        }
        selectMatch(0);
    }

    /**
     * Walks the tree depth first in child order and keeps nodes whose text contains the
     * lower-cased query, so "wor" matches "Work". The root passed in is never tested itself, only
     * its descendants.
     */
    private void collectMatches(TreeNode node, String query, List<TreeNode> matches) {
        for (TreeNode child : node.getChildren()) {
            Object value = child.getValue();
            if (value instanceof IconTreeItemHolder.IconTreeItem) {
                IconTreeItemHolder.IconTreeItem item = (IconTreeItemHolder.IconTreeItem) value;
                // The password folder and its subtree are not searched
                if (TextUtils.equals(item.getId(), "-2")) {
                    // continue also skips the recursive call below, which is how the whole subtree
                    // is left out.
                    continue;
                }
                String text = item.text;
                if (text != null && text.toLowerCase().contains(query)) {
                    matches.add(child);
                }
            }
            collectMatches(child, query, matches);
        }
    }

    /**
     * Out-of-range indices wrap: -1 goes to the last match and size goes to 0. The scroll is
     * posted so that it runs after the newly expanded rows have been laid out.
     */
    private void selectMatch(int index) {
        if (matchedItems.isEmpty()) return;
        int size = matchedItems.size();
        if (index < 0) {
            index = size - 1;
        } else if (index >= size) {
            index = 0;
        }
        matchIndex = index;

        // Set states: current = 2, others = 1, clear = 0
        for (int i = 0; i < size; i++) {
            setItemState(matchedItems.get(i), i == index ? 2 : 1);
        }

        // Expand to make it visible and scroll
        final TreeNode match = matchedItems.get(index);
        treeView.setSuppressUpdate(false);
        expandPathTo(match);
        treeView.setSuppressUpdate(true);
        if (treeScroll != null) {
            treeScroll.post(new Runnable() {
                @Override
                public void run() {
                    scrollToItem(match);
                }
            });
        }
        updateSearchCount();
    }

    /**
     * The double modulo keeps the index non-negative: with 3 matches at index 0, direction -1
     * gives ((-1 % 3) + 3) % 3 = 2, the last match.
     */
    private void navigateMatch(int direction) {
        if (matchedItems.isEmpty()) return;
        int size = matchedItems.size();
        int next = matchIndex + direction;
        next = ((next % size) + size) % size;
        selectMatch(next);
    }

    /**
     * A holder that is not an IconTreeItemHolder, null included, is skipped, so such a node keeps
     * its previous look.
     */
    private void setItemState(TreeNode node, int state) {
        if (node == null) return;
        TreeNode.NodeViewHolder holder = node.getViewHolder();
        if (holder instanceof IconTreeItemHolder) {
            ((IconTreeItemHolder) holder).setHighlightMode(state);
        }
    }

    private void clearMatchHighlights() {
        for (TreeNode matched : matchedItems) {
            setItemState(matched, 0);
        }
    }

    /**
     * Gathers ancestors from the top down, leaving out the tree root (the node with no parent),
     * and expands each collapsed one in that order. For a match M under folder A under the root
     * folder, the list is [root folder, A].
     */
    private void expandPathTo(TreeNode node) {
        // 收集需要展开的祖先节点链（从根到直接父节点）
        List<TreeNode> ancestors = new ArrayList<>();
        TreeNode current = node.getParent();
        while (current != null && current.getParent() != null) {
            ancestors.add(0, current);
            current = current.getParent();
        }
        for (TreeNode ancestor : ancestors) {
            if (!ancestor.isExpanded()) {
                treeView.expandNode(ancestor);
            }
        }
    }

    /**
     * Shows the one-based position: index 2 of 4 matches reads "3/4". It shows "0/0" when text is
     * typed but nothing matched, and hides the counter when the box is empty. The prev and next
     * buttons appear only with more than one match.
     */
    private void updateSearchCount() {
        int size = matchedItems.size();
        if (searchCountText != null) {
            if (size == 0) {
                CharSequence query = searchEdit == null ? null : searchEdit.getText();
                if (TextUtils.isEmpty(query)) {
                    searchCountText.setVisibility(View.GONE);
                } else {
                    searchCountText.setText("0/0");
                    searchCountText.setVisibility(View.VISIBLE);
                }
            } else {
                searchCountText.setText((matchIndex + 1) + "/" + size);
                searchCountText.setVisibility(View.VISIBLE);
            }
        }
        boolean showButtons = size > 1;
        if (searchPrevButton != null) {
            searchPrevButton.setVisibility(showButtons ? View.VISIBLE : View.GONE);
        }
        if (searchNextButton != null) {
            searchNextButton.setVisibility(showButtons ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The row copies the box: selected when checked, enabled when enabled, and drawn at half
     * opacity when disabled.
     */
    final void syncRowState(View rowView, CheckBox checkBox) {
        if (rowView == null || checkBox == null) return;
        rowView.setSelected(checkBox.isChecked());
        rowView.setEnabled(checkBox.isEnabled());
        rowView.setAlpha(checkBox.isEnabled() ? 1f : 0.5f);
    }

    /**
     * Disabled boxes ignore row taps; toggling fires the box's change listener just as a direct
     * tap would.
     */
    private void toggleCheckBox(CheckBox box) {
        if (box != null && box.isEnabled()) {
            box.setChecked(!box.isChecked());
        }
    }

    /**
     * Returns the ids of every folder below parentId at any depth, not including parentId itself.
     * Each level rescans the whole list, duplicates merge in the set, and a loop in the parent ids
     * would recurse without end.
     */
    final HashSet<String> collectDescendantIds(ArrayList<NewBookmarkBean> all, String parentId) {
        HashSet<String> ids = new HashSet<>();
        for (NewBookmarkBean item : all) {
            if (TextUtils.equals(item.getParentId(), parentId)) {
                ids.add(item.getId());
                ids.addAll(collectDescendantIds(all, item.getId()));
            }
        }
        return ids;
    }

    /**
     * Only gaining focus schedules a scroll, delayed by 120 ms; losing focus does nothing.
     */
    private void setupFocusScroll(EditText editText) {
        if (editText == null) return;
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) return;
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scrollToFocus(view);
                    }
                }, 120);
            }
        });
    }

    /**
     * Only views inside contentScroll are scrolled. The view's rectangle is converted into
     * contentScroll's coordinates and grown by 24 dp above and below, with the top clamped at 0,
     * so the field is brought on screen with margin around it.
     */
    private void scrollToFocus(View target) {
        if (contentScroll == null || target == null) return;
        if (!isDescendant(target, contentScroll)) return;
        contentScroll.post(new Runnable() {
            @Override
            public void run() {
                Rect rect = new Rect();
                target.getDrawingRect(rect);
                contentScroll.offsetDescendantRectToMyCoords(target, rect);
                int padding = dpToPx(24);
                rect.top = Math.max(0, rect.top - padding);
                rect.bottom += padding;
                contentScroll.requestChildRectangleOnScreen(target, rect, true);
            }
        });
    }

    /**
     * Scrolls so that the row sits 60 dp below the top edge. At density 2, a row at 500 px scrolls
     * to 500 - 120 = 380; a row near the top clamps to 0. Nodes without a holder or view are
     * skipped.
     */
    private void scrollToItem(TreeNode node) {
        if (treeScroll == null || node == null) return;
        TreeNode.NodeViewHolder holder = node.getViewHolder();
        if (holder == null) return;
        View itemView = holder.getView();
        if (itemView == null) return;
        Rect rect = new Rect();
        itemView.getDrawingRect(rect);
        treeScroll.offsetDescendantRectToMyCoords(itemView, rect);
        int padding = dpToPx(60);
        rect.top = Math.max(0, rect.top - padding);
        treeScroll.smoothScrollTo(0, rect.top);
    }

    /**
     * Sets the max height once right away. After that, the global layout listener is registered on
     * each attach and removed on detach, so it only runs while the content is in a window. If the
     * view is already attached, the attach callback will not fire, so it registers immediately.
     */
    private void attachLayoutWatcher() {
        if (contentScroll == null) return;
        updateMaxHeight();
        mMDrawercontentView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                registerLayoutListener();
                updateMaxHeight();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                removeLayoutListener();
            }
        });
        if (mMDrawercontentView.isAttachedToWindow()) {
            registerLayoutListener();
        }
    }

    /**
     * Skips registration if a listener exists or the observer is no longer alive. On each layout
     * pass, the listener recomputes the max height and scrolls the focused field back into view
     * when it lies inside contentScroll.
     */
    private void registerLayoutListener() {
        if (layoutListener != null || mMDrawercontentView == null) return;
        ViewTreeObserver observer = mMDrawercontentView.getViewTreeObserver();
        if (!observer.isAlive()) return;
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                updateMaxHeight();
                View focused = mMDrawercontentView.findFocus();
                if (focused != null && isDescendant(focused, contentScroll)) {
                    scrollToFocus(focused);
                }
            }
        };
        observer.addOnGlobalLayoutListener(layoutListener);
    }

    /**
     * The field is cleared even when the observer is dead, so that the next attach can register a
     * fresh listener.
     */
    private void removeLayoutListener() {
        if (layoutListener == null || mMDrawercontentView == null) return;
        ViewTreeObserver observer = mMDrawercontentView.getViewTreeObserver();
        if (observer.isAlive()) {
            observer.removeOnGlobalLayoutListener(layoutListener);
        }
        layoutListener = null;
    }

    /**
     * Caps the scroll area at the visible window height minus a margin, but never below a floor.
     * On a phone at density 2.5 with a 2000 px visible frame: margin = 60, floor = 450, so
     * max(450, 1940) gives 1940. If the frame reports no height, the screen height is used
     * instead.
     */
    private void updateMaxHeight() {
        if (contentScroll == null) return;
        Rect visibleRect = new Rect();
        mMDrawercontentView.getWindowVisibleDisplayFrame(visibleRect);
        int visibleHeight = visibleRect.height();
        if (visibleHeight <= 0) {
            DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
            visibleHeight = metrics.heightPixels;
        }
        int margin = dpToPx(isPad ? 40 : 24);
        int maxHeight = Math.max(dpToPx(isPad ? 240 : 180), visibleHeight - margin);
        contentScroll.setMaxHeight(maxHeight);
    }

    /**
     * Rounds to the nearest pixel: at density 2.625, 24 dp becomes 63 px.
     */
    private int dpToPx(int dp) {
        return Math.round(dp * mContext.getResources().getDisplayMetrics().density);
    }

    /**
     * Follows the parent chain upward until it reaches parent or runs out of View parents; a view
     * counts as its own descendant.
     */
    private boolean isDescendant(View child, View parent) {
        if (child == null || parent == null) return false;
        View current = child;
        while (current != null && current != parent) {
            ViewParent viewParent = current.getParent();
            current = viewParent instanceof View ? (View) viewParent : null;
        }
        return current == parent;
    }
}
